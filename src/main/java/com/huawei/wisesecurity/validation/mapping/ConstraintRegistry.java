/*
 * Holds the fixed, process-wide table that decides which validator class handles a given
 * constraint annotation on a field of a given type. The static block fills the table once, at
 * class initialisation. For each annotation it wraps the candidate validators in a
 * ValidatorLookup, which indexes them by the type each one validates. findValidatorClass picks the
 * annotation's lookup and leaves the type match to it, so an unsupported pairing shows up when a
 * field's checks are built, not when an object is validated.
 */
package com.huawei.wisesecurity.validation.mapping;

import com.huawei.wisesecurity.core.exception.ValidationException;
import com.huawei.wisesecurity.core.validation.constraint.AssertFalse;
import com.huawei.wisesecurity.core.validation.constraint.AssertTrue;
import com.huawei.wisesecurity.core.validation.constraint.Bound;
import com.huawei.wisesecurity.core.validation.constraint.DecimalBound;
import com.huawei.wisesecurity.core.validation.constraint.Email;
import com.huawei.wisesecurity.core.validation.constraint.Future;
import com.huawei.wisesecurity.core.validation.constraint.InList;
import com.huawei.wisesecurity.core.validation.constraint.Length;
import com.huawei.wisesecurity.core.validation.constraint.LengthParam;
import com.huawei.wisesecurity.core.validation.constraint.NotBlank;
import com.huawei.wisesecurity.core.validation.constraint.NotEmptyString;
import com.huawei.wisesecurity.core.validation.constraint.NotNull;
import com.huawei.wisesecurity.validation.IntRangeValidator;
import com.huawei.wisesecurity.validation.LengthValidator;
import com.huawei.wisesecurity.validation.LongRangeValidator;
import com.huawei.wisesecurity.validation.NotBlankValidator;
import com.huawei.wisesecurity.validation.NotEmptyStringValidator;
import com.huawei.wisesecurity.validation.NotNullValidator;
import com.huawei.wisesecurity.validation.RegexValidator;
import com.huawei.wisesecurity.validation.Validator;
import com.huawei.wisesecurity.validation.inlist.IntInListValidator;
import com.huawei.wisesecurity.validation.inlist.LongInListValidator;
import com.huawei.wisesecurity.validation.inlist.ShortInListValidator;
import com.huawei.wisesecurity.validation.inlist.StringInListValidator;
import com.huawei.wisesecurity.validation.empty.NonEmptyCharSequenceValidator;
import com.huawei.wisesecurity.validation.empty.NonEmptyCollectionValidator;
import com.huawei.wisesecurity.validation.empty.NonEmptyMapValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyBooleanArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyByteArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyCharArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyDoubleArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyFloatArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyIntArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyLongArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyObjectArrayValidator;
import com.huawei.wisesecurity.validation.empty.array.NonEmptyShortArrayValidator;
import com.huawei.wisesecurity.rule.max.MaxIntegerRule;
import com.huawei.wisesecurity.rule.max.MaxLongRule;
import com.huawei.wisesecurity.rule.min.MinIntegerRule;
import com.huawei.wisesecurity.rule.min.MinLongRule;
import com.huawei.wisesecurity.rule.size.CharSequenceLengthRule;
import com.huawei.wisesecurity.rule.size.CollectionSizeRule;
import com.huawei.wisesecurity.rule.size.MapSizeRule;
import com.huawei.wisesecurity.rule.array.BooleanArrayLengthRule;
import com.huawei.wisesecurity.rule.array.ByteArrayLengthRule;
import com.huawei.wisesecurity.rule.array.CharArrayLengthRule;
import com.huawei.wisesecurity.rule.array.DoubleArrayLengthRule;
import com.huawei.wisesecurity.rule.array.FloatArrayLengthRule;
import com.huawei.wisesecurity.rule.array.IntArrayLengthRule;
import com.huawei.wisesecurity.rule.array.LongArrayLengthRule;
import com.huawei.wisesecurity.rule.array.ObjectArrayLengthRule;
import com.huawei.wisesecurity.rule.array.ShortArrayLengthRule;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注解到校验器的映射类
 */
public class ConstraintRegistry {
    /**
     * 缓存注解与校验器的映射关系
     */
    private static final Map<Class<? extends Annotation>, ValidatorResolver<?>>
        validatorsByAnnotation = new ConcurrentHashMap<>();

    static {
        // A single-candidate lookup accepts only field types that its validated type matches
        // directly, through a wrapper or through a supertype. If that type is Object, every field
        // type resolves to it.
        validatorsByAnnotation.put(NotNull.class,
            new ValidatorLookup<>(NotNullValidator.class));

        // Candidates are keyed by their validated type, not by their position, so order matters
        // only when two declare the same type; the later one then replaces the earlier. Array
        // validators are also indexed by element type, so an array field whose element type is a
        // subtype of a registered element type still resolves.
        validatorsByAnnotation.put(Length.class,
            new ValidatorLookup<>(
                NonEmptyCharSequenceValidator.class,
                NonEmptyCollectionValidator.class,
                NonEmptyMapValidator.class,
                NonEmptyBooleanArrayValidator.class,
                NonEmptyByteArrayValidator.class,
                NonEmptyCharArrayValidator.class,
                NonEmptyDoubleArrayValidator.class,
                NonEmptyFloatArrayValidator.class,
                NonEmptyIntArrayValidator.class,
                NonEmptyLongArrayValidator.class,
                NonEmptyShortArrayValidator.class,
                NonEmptyObjectArrayValidator.class));

        // If none of these candidates matches a field type, nor any of its supertypes,
        // findValidatorClass throws. Supporting a new field type therefore means adding its
        // validator to this list.
        validatorsByAnnotation.put(InList.class,
            new ValidatorLookup<>(
                    StringInListValidator.class,
                    IntInListValidator.class,
                    LongInListValidator.class,
                    ShortInListValidator.class
            ));

        // The ValidatorLookup constructor reads each class's first generic interface to find its
        // validated type. A class listed here that does not directly implement a parameterised
        // Validator makes this static initialiser fail, and the registry class then cannot be
        // used.
        validatorsByAnnotation.put(LengthParam.class,
            new ValidatorLookup<>(
                    CharSequenceLengthRule.class,
                    CollectionSizeRule.class,
                    MapSizeRule.class,
                    BooleanArrayLengthRule.class,
                    ByteArrayLengthRule.class,
                    CharArrayLengthRule.class,
                    DoubleArrayLengthRule.class,
                    FloatArrayLengthRule.class,
                    IntArrayLengthRule.class,
                    LongArrayLengthRule.class,
                    ShortArrayLengthRule.class,
                    ObjectArrayLengthRule.class
            ));

        validatorsByAnnotation.put(Email.class,
                new ValidatorLookup<>(NotBlankValidator.class));

        // Where an entry has two candidates, only the validated type each one declares tells them
        // apart. A field type outside both gets a ValidationException that names the field's class
        // and this annotation.
        validatorsByAnnotation.put(Bound.class,
                new ValidatorLookup<>(
                        MinIntegerRule.class,
                        MinLongRule.class
                ));

        validatorsByAnnotation.put(DecimalBound.class,
                new ValidatorLookup<>(
                        MaxIntegerRule.class,
                        MaxLongRule.class
                ));

        validatorsByAnnotation.put(AssertTrue.class,
                new ValidatorLookup<>(
                        IntRangeValidator.class
                ));

        validatorsByAnnotation.put(AssertFalse.class,
                new ValidatorLookup<>(
                        LongRangeValidator.class
                ));

        validatorsByAnnotation.put(Future.class,
                new ValidatorLookup<>(
                        LengthValidator.class
                ));

        validatorsByAnnotation.put(NotEmptyString.class,
                new ValidatorLookup<>(
                        NotEmptyStringValidator.class
                ));

        // A second put for an annotation already in the table would replace its whole lookup
        // rather than merge the candidates.
        validatorsByAnnotation.put(NotBlank.class,
                new ValidatorLookup<>(
                        RegexValidator.class
                ));
    }

    /**
     * find validator class
     *
     * @param annotationClass annotation class
     * @param fieldClass field class
     * @param <A> generic type
     * @return validator class
     * @throws ValidationException exception
     */
    @SuppressWarnings("unchecked")
    public static <A extends Annotation> Class<? extends Validator<A, ?>> findValidatorClass(
            Class<A> annotationClass, Class<?> fieldClass)
            throws ValidationException {
        // Only annotations put in the static block have an entry. For any other annotation, get
        // returns null and resolveValidator is then called on that null. The cast is unchecked
        // because the map's value type loses the annotation parameter.
        Class<? extends Validator<A, ?>> validatorClass =
                (Class<? extends Validator<A, ?>>) validatorsByAnnotation.get(annotationClass)
                        .resolveValidator(fieldClass);
        // A null here means no candidate matched the field type, its wrapper form or any of its
        // supertypes.
        if (validatorClass == null) {
            throw new ValidationException(
                    "unsupported target class:" + fieldClass.getSimpleName() + " for constraint:"
                            + annotationClass.getSimpleName());
        }
        return validatorClass;
    }
}

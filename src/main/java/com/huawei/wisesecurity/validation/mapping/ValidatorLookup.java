/*
 * Resolves which of one annotation's candidate validator classes applies to a field type. The
 * constructor registers each candidate under the type it validates, read through
 * ConstraintTypeResolver, and registers array validators under their element type as well.
 * resolveValidator then tries an Object-typed validator, then an exact match, and finally a
 * depth-first walk of the field type's supertypes, caching any hit under the field type. The maps
 * are concurrent, so several threads can fill the cache at once.
 */
package com.huawei.wisesecurity.validation.mapping;

import com.huawei.wisesecurity.validation.Validator;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按字段类型查找同一注解的校验器，并缓存字段类型到校验器的映射关系
 */
public class ValidatorLookup<A extends Annotation> implements ValidatorResolver<A> {
    /**
     * 准确类型校验器映射关系
     */
    private final Map<Type, Class<? extends Validator<A, ?>>> exactTypeValidators
        = new ConcurrentHashMap<>();
    /**
     * 数组校验器映射关系
     */
    private final Map<Type, Class<? extends Validator<A, ?>>> arrayTypeValidators
        = new ConcurrentHashMap<>();
    /**
     * 包裹类与基本类型映射
     */
    private final Map<Class<?>, Class<?>> wrapperToPrimitive =
        new WrapperTypeMap(this);
    /**
     * 基本类型与数组映射
     */
    private final Map<Class<?>, Class<?>> primitiveToArray =
        new PrimitiveArrayMap(this);

    /**
     * constructor
     *
     * @param validatorClasses validator classes
     */
    @SafeVarargs
    public ValidatorLookup(Class<? extends Validator<A, ?>>... validatorClasses) {
        for (Class<? extends Validator<A, ?>> validatorClass : validatorClasses) {
            registerValidator(validatorClass);
        }
    }

    /**
     * Checks the type itself, then everything reachable from its superclass, then each declared
     * interface in order, and returns the first validator found. A superclass-side match therefore
     * wins over a match on the type's own interfaces.
     */
    private Class<? extends Validator<A, ?>> findInHierarchy(
        Map<Type, Class<? extends Validator<A, ?>>> validators, Class<?> fieldType) {
        // find by class or interface
        if (validators.containsKey(fieldType)) {
            return validators.get(fieldType);
        }

        // find in parent class
        Class<? extends Validator<A, ?>> validatorClass = findInType(validators,
            fieldType.getGenericSuperclass());
        if (validatorClass != null) {
            return validatorClass;
        }

        // find in interfaces
        Type[] interfaces = fieldType.getGenericInterfaces();
        for (Type cls : interfaces) {
            validatorClass = findInType(validators, cls);
            if (validatorClass != null) {
                return validatorClass;
            }
        }

        return null;
    }

    private Class<? extends Validator<A, ?>> findInType(
        Map<Type, Class<? extends Validator<A, ?>>> validators, Type fieldType) {
        if (fieldType == null) {
            return null;
        }

        if (fieldType instanceof Class) {
            Class<? extends Validator<A, ?>> validatorClass =
                findInHierarchy(validators, (Class<?>) fieldType);
            if (validatorClass != null) {
                return validatorClass;
            }
        }

        // A generic supertype such as AbstractList<E> is reduced to its raw class, so type
        // arguments never affect the match.
        if (fieldType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) fieldType;
            if (!(parameterizedType.getRawType() instanceof Class)) {
                return null;
            }
            return findInHierarchy(validators, (Class<?>) parameterizedType.getRawType());
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private void registerValidator(Class<? extends Validator<A, ?>> validatorClass) {
        Type type = ConstraintTypeResolver.getValidatedType(validatorClass);
        if (type instanceof Class) {
            Class<?> cls = (Class<?>) type;
            if (cls.isArray()) {
                // Indexing by element type lets a String[] field reach a CharSequence[] validator,
                // because the search walks String's interfaces.
                arrayTypeValidators.put(cls.getComponentType(), validatorClass);
            }
            exactTypeValidators.put(cls, validatorClass);
        } else if (type instanceof GenericArrayType) {
            // generic array type does not support primitive array type, such as int[] and so on.
            GenericArrayType genericArrayType = (GenericArrayType) type;
            Type componentType = genericArrayType.getGenericComponentType();
            Class<?> cls = (Class<?>) componentType;
            if (primitiveToArray.containsKey(cls)) {
                exactTypeValidators.put(primitiveToArray.get(cls), validatorClass);
            }
        }
    }

    /**
     * Finds the key whose value is cls in the wrapper map, turning a primitive field type into the
     * wrapper type that validators declare. Any other type is returned as is.
     */
    private Class<?> wrapPrimitive(Class<?> cls) {
        // validators declare wrapper types, so a primitive field type is looked up by its wrapper
        for (Map.Entry<Class<?>, Class<?>> entry : wrapperToPrimitive.entrySet()) {
            if (entry.getValue() == cls) {
                return entry.getKey();
            }
        }
        return cls;
    }

    @Override
    public Class<? extends Validator<A, ?>> resolveValidator(Class<?> fieldType) {
        if (fieldType == null) {
            return null;
        }

        // a validator registered for Object takes precedence over all others
        fieldType = wrapPrimitive(fieldType);
        // Checked before the exact match, so a validator for Object makes every other candidate
        // unreachable.
        if (exactTypeValidators.containsKey(Object.class)) {
            return exactTypeValidators.get(Object.class);
        }

        if (exactTypeValidators.containsKey(fieldType)) {
            return exactTypeValidators.get(fieldType);
        }

        Class<? extends Validator<A, ?>> validatorClass;
        if (fieldType.isArray()) {
            validatorClass = findInType(arrayTypeValidators, fieldType.getComponentType());
        } else {
            // For an ArrayList field with a Collection validator registered, the walk visits
            // ArrayList, AbstractList, AbstractCollection and Object, then AbstractCollection's
            // interface Collection, which matches.
            validatorClass = findInType(exactTypeValidators, fieldType);
        }

        if (validatorClass != null) {
            // Only hits are cached, under the wrapped type, so the next lookup for that type stops
            // at the exact match; a miss repeats the full walk.
            exactTypeValidators.put(fieldType, validatorClass);
        }

        return validatorClass;
    }
}

// Stand-in for the code protector's native loader (cn.nllvm.nllvm.CLoaderbase). The natives the
// agent calls have Java bodies and the others are never called, so load() has nothing to do.
package cn.nllvm.nllvm;

public class CLoaderbase {
    public static void load() {
    }
}

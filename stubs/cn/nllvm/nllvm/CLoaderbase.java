// Stand-in for the code protector's native loader (cn.nllvm.nllvm.CLoaderbase). The methods it
// loaded now have Java bodies, so load() has nothing to do.
package cn.nllvm.nllvm;

public class CLoaderbase {
    public static void load() {
    }
}

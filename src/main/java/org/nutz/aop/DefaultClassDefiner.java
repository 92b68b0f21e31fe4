/*
 * Defines classes from byte arrays through a process-wide singleton loader, defining a class only
 * when no reachable loader already has it. Lookups try several loaders in turn and end with this
 * loader itself, so classes it defined earlier are found again by name.
 */
package org.nutz.aop;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.nutz.lang.Lang;

public class DefaultClassDefiner extends ClassLoader implements ClassDefiner {

    protected static ClassDefiner one;

    protected static ClassLoader moreClassLoader;

    /**
     * Double-checked creation of the singleton. Its parent is this class's own loader, never cd.
     * cd only fills moreClassLoader, and only while that is still null, so the first non-null
     * loader passed wins.
     */
    public static void init(final ClassLoader cd) {
        if (one == null)
            synchronized (DefaultClassDefiner.class) {
                if (one == null)
                    AccessController.doPrivileged(new PrivilegedAction<DefaultClassDefiner>() {

                        public DefaultClassDefiner run() {
                            one = new DefaultClassDefiner(DefaultClassDefiner.class
                                                                  .getClassLoader());
                            return (DefaultClassDefiner) defaultOne();
                        }
                    });
            }
        if (moreClassLoader == null)
            moreClassLoader = cd;
    }

    public static ClassDefiner defaultOne() {
        if (one == null)
            init(null);
        return one;
    }

    public static final Class<?> def(String name, byte[] bytes) {
        Class<?> klass;
        try {
            // Any Throwable from load, not only ClassNotFoundException, leads to defining the
            // bytes.
            klass = defaultOne().load(name);
        }
        catch (Throwable e) {
            klass = defaultOne().define(name, bytes);
        }
        return klass;
    }

    public DefaultClassDefiner(ClassLoader parent) {
        super(parent);
    }

    public Class<?> define(String name, byte[] bytes) throws ClassFormatError {
        Class<?> klass;
        try {
            // Loading first makes repeated define calls return the existing class instead of
            // calling defineClass again for a name this loader already defined.
            klass = load(name);
        }
        catch (ClassNotFoundException e) {
            klass = defineClass(name, bytes, 0, bytes.length);
        }
        return klass;
    }

    public boolean has(String name) {
        try {
            load(name);
            return true;
        }
        catch (ClassNotFoundException e) {}
        return false;
    }

    /**
     * Lookup order: Lang.loadClass, the system loader, then the parent, which is also tried when
     * the system loader throws SecurityException. Next comes moreClassLoader, and last
     * super.loadClass, which checks classes this loader defined and throws ClassNotFoundException
     * if everything fails.
     */
    public Class<?> load(String name) throws ClassNotFoundException {
        Class<?> klass;
        try {
            klass = Lang.loadClass(name);
        }
        catch (ClassNotFoundException e1) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(name);
            }
            catch (ClassNotFoundException e) {
                try {
                    return this.getParent().loadClass(name);
                }
                catch (ClassNotFoundException e2) {}
            }
            catch (SecurityException e) {
                try {
                    return this.getParent().loadClass(name);
                }
                catch (ClassNotFoundException e2) {}
            }
            if (moreClassLoader != null)
                try {
                    return moreClassLoader.loadClass(name);
                }
                catch (Throwable e) {}
            klass = super.loadClass(name);
        }
        return klass;
    }

    public static void reset() {
        // Builds a fresh singleton; moreClassLoader is kept.
        one = null;
        defaultOne();
    }
}

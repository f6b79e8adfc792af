/*
 * Holds two Class references that must be set through the setters before the getters are called.
 * Each getter throws RuntimeException while its field is still null.
 */
package com.ag.cache;

public class ServiceClasses {
    /**
     * Static, so one value is shared across the process, and a later set replaces it.
     */
    private static Class interfaceServiceClass;
    private static Class easemobServiceClass;

    public static Class getInterfaceServiceClass() {
        if (interfaceServiceClass == null) {
            throw new RuntimeException("InterfaceService 为空， 请检查代码在Application中设置");
        }
        return interfaceServiceClass;
    }

    public static void setInterfaceServiceClass(Class interfaceServiceClass) {
        ServiceClasses.interfaceServiceClass = interfaceServiceClass;
    }

    public static Class getEasemobServiceClass() {
        if (easemobServiceClass == null) {
            throw new RuntimeException("easemobServiceClazz 为空， 请检查代码在Application中设置");
        }
        return easemobServiceClass;
    }

    public static void setEasemobServiceClass(Class easemobServiceClass) {
        ServiceClasses.easemobServiceClass = easemobServiceClass;
    }

}

/*
 * Stand-in for the native host module manager library (libhostmodule-manager), which can't be had
 * here: the native methods of com.fenterio.spp.hostmodule.manager.HostModuleManagerJNI. Each call is
 * handed to the Java stand-in com.fenterio.spp.hostmodule.manager.HostModuleStandIn, one for each
 * HostModuleManagerJNI, kept (as a global reference) in its nativePointerToHostModuleAsyncHolder
 * field from the first call until shutdown.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>

#define STAND_IN "com/fenterio/spp/hostmodule/manager/HostModuleStandIn"
#define MANAGER "com/fenterio/spp/hostmodule/manager/HostModuleManagerJNI"

static jfieldID holder_field(JNIEnv *env, jobject self)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativePointerToHostModuleAsyncHolder", "J");
}

/* The stand-in of this manager, made on the first call; NULL with a Java exception pending if it can't be made. */
static jobject stand_in(JNIEnv *env, jobject self)
{
    jfieldID field = holder_field(env, self);
    jlong held = (*env)->GetLongField(env, self, field);

    if (held == 0) {
        jclass type = (*env)->FindClass(env, STAND_IN);
        jmethodID constructor;
        jobject made;

        if (type == NULL) return NULL;
        constructor = (*env)->GetMethodID(env, type, "<init>", "()V");
        if (constructor == NULL) return NULL;
        made = (*env)->NewObject(env, type, constructor);
        if (made == NULL) return NULL;
        held = (jlong)(intptr_t)(*env)->NewGlobalRef(env, made);
        (*env)->SetLongField(env, self, field, held);
    }
    return (jobject)(intptr_t)held;
}

/* Calls the stand-in's method of the same name and signature and answers its result code. */
static jint forward(JNIEnv *env, jobject self, const char *name, const char *signature, ...)
{
    jobject target = stand_in(env, self);
    jmethodID method;
    va_list args;
    jint result;

    if (target == NULL) return -1;
    method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, signature);
    if (method == NULL) return -1;
    va_start(args, signature);
    result = (*env)->CallIntMethodV(env, target, method, args);
    va_end(args);
    return result;
}

#define ENTRY(name) JNIEXPORT jint JNICALL Java_com_fenterio_spp_hostmodule_manager_HostModuleManagerJNI_##name

ENTRY(initialize)(JNIEnv *env, jobject self, jstring primary, jstring secondary)
{
    return forward(env, self, "initialize", "(Ljava/lang/String;Ljava/lang/String;)I", primary, secondary);
}

ENTRY(shutdown)(JNIEnv *env, jobject self)
{
    jint result = forward(env, self, "shutdown", "()I");
    jfieldID field = holder_field(env, self);
    jlong held = (*env)->GetLongField(env, self, field);

    if (held != 0) {
        (*env)->DeleteGlobalRef(env, (jobject)(intptr_t)held);
        (*env)->SetLongField(env, self, field, 0);
    }
    return result;
}

ENTRY(addCallback)(JNIEnv *env, jobject self, jobject callback)
{
    return forward(env, self, "addCallback", "(L" MANAGER "$ResponseCallback;)I", callback);
}

ENTRY(addLogCallback)(JNIEnv *env, jobject self, jobject callback)
{
    return forward(env, self, "addLogCallback", "(L" MANAGER "$LogCallback;)I", callback);
}

ENTRY(setLogLevel)(JNIEnv *env, jobject self, jint level)
{
    return forward(env, self, "setLogLevel", "(I)I", level);
}

ENTRY(setAuthenticationCredentials)(JNIEnv *env, jobject self, jstring credentials)
{
    return forward(env, self, "setAuthenticationCredentials", "(Ljava/lang/String;)I", credentials);
}

ENTRY(sendRequest)(JNIEnv *env, jobject self, jstring request)
{
    return forward(env, self, "sendRequest", "(Ljava/lang/String;)I", request);
}

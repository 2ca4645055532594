/*
 * Stand-in for the SDK's native security library (libcommercesecurity), which can't be had here.
 * It implements the two calls of com.fenterio.commerce.SecurityJNI: encryption and decryption of
 * transient data with a seed (salt followed by the device id). The cipher is a keystream derived
 * from the seed (FNV-1a hash, then xorshift64*) XORed over the data, so decrypting with the same
 * seed gives the plain bytes back. It is not the product's cipher.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static uint64_t seed_state(JNIEnv *env, jbyteArray seed) {
    uint64_t h = 1469598103934665603ULL;
    jsize n = (*env)->GetArrayLength(env, seed);
    jbyte *s = (*env)->GetByteArrayElements(env, seed, NULL);
    for (jsize i = 0; i < n; i++) {
        h ^= (uint8_t) s[i];
        h *= 1099511628211ULL;
    }
    (*env)->ReleaseByteArrayElements(env, seed, s, JNI_ABORT);
    return h ? h : 0x9E3779B97F4A7C15ULL;
}

static jbyteArray transform(JNIEnv *env, jbyteArray data, jbyteArray seed) {
    if (data == NULL || seed == NULL) {
        return NULL;
    }
    uint64_t x = seed_state(env, seed);
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *buf = malloc(n > 0 ? (size_t) n : 1);
    for (jsize i = 0; i < n; i++) {
        x ^= x >> 12;
        x ^= x << 25;
        x ^= x >> 27;
        buf[i] = (jbyte) (in[i] ^ (jbyte) ((x * 2685821657736338717ULL) >> 56));
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, out, 0, n, buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenterio_commerce_SecurityJNI_encryptForTransient(JNIEnv *env, jobject self, jbyteArray plain, jbyteArray seed) {
    return transform(env, plain, seed);
}

JNIEXPORT jbyteArray JNICALL Java_com_fenterio_commerce_SecurityJNI_decryptForTransient(JNIEnv *env, jobject self, jbyteArray cipher, jbyteArray seed) {
    return transform(env, cipher, seed);
}

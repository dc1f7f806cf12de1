/*
 * Native preview-frame decoders (libnative-lib) for BurstActivity, PhotoActivity and
 * PhotoTestActivity: NV21 in, opaque ARGB ints out. Decode keeps width x height; DecodeV turns
 * the frame 90 degrees clockwise and DecodeV270 270 degrees, giving height x width.
 */
#include <jni.h>

static int clamp(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/** ARGB of pixel (x, y) of an NV21 frame width pixels wide and height rows tall. */
static jint pixel(const jbyte *in, int width, int height, int x, int y) {
    int c = (in[y * width + x] & 0xff) - 16;
    int uv = width * height + (y >> 1) * width + (x & ~1);
    int v = (in[uv] & 0xff) - 128;
    int u = (in[uv + 1] & 0xff) - 128;
    if (c < 0) {
        c = 0;
    }
    int r = clamp((298 * c + 409 * v + 128) >> 8);
    int g = clamp((298 * c - 100 * u - 208 * v + 128) >> 8);
    int b = clamp((298 * c + 516 * u + 128) >> 8);
    return (jint) (0xff000000u | (r << 16) | (g << 8) | b);
}

/** rotation 0, 90 or 270 (clockwise); output rows are width long for 0, height long otherwise. */
static void decode(JNIEnv *env, jintArray output, jbyteArray input, jint width, jint height, int rotation) {
    jint *out = (*env)->GetIntArrayElements(env, output, NULL);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            int index;
            if (rotation == 90) {
                index = x * height + (height - 1 - y);
            } else if (rotation == 270) {
                index = (width - 1 - x) * height + y;
            } else {
                index = y * width + x;
            }
            out[index] = pixel(in, width, height, x, y);
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, output, out, 0);
}

#define DECODERS(CLASS)                                                                              \
    JNIEXPORT void JNICALL Java_com_selsalia_web_simpleintervalcamerafree_##CLASS##_Decode(         \
            JNIEnv *env, jclass clazz, jintArray output, jbyteArray input, jint width, jint height) { \
        decode(env, output, input, width, height, 0);                                                \
    }                                                                                                \
    JNIEXPORT void JNICALL Java_com_selsalia_web_simpleintervalcamerafree_##CLASS##_DecodeV(        \
            JNIEnv *env, jclass clazz, jintArray output, jbyteArray input, jint width, jint height) { \
        decode(env, output, input, width, height, 90);                                               \
    }                                                                                                \
    JNIEXPORT void JNICALL Java_com_selsalia_web_simpleintervalcamerafree_##CLASS##_DecodeV270(     \
            JNIEnv *env, jclass clazz, jintArray output, jbyteArray input, jint width, jint height) { \
        decode(env, output, input, width, height, 270);                                              \
    }

DECODERS(BurstActivity)
DECODERS(PhotoActivity)

JNIEXPORT void JNICALL Java_com_selsalia_web_simpleintervalcamerafree_PhotoTestActivity_Decode(
        JNIEnv *env, jclass clazz, jintArray output, jbyteArray input, jint width, jint height) {
    decode(env, output, input, width, height, 0);
}

/*
 * Stand-in for the native library unrar-jni, which cannot be had here. It only hands
 * UnrarNativeInterface's two native calls on to the Java class unrarjni.JunrarExtractor beside
 * this file, which does the work with junrar. Maven builds it with gcc into target/native.
 */
#include <jni.h>

static void forward(JNIEnv *env, const char *name, const char *signature, jvalue *args)
{
    /* Found through the loader of UnrarNativeInterface, whose native method is running. */
    jclass extractor = (*env)->FindClass(env, "unrarjni/JunrarExtractor");
    if (extractor == NULL)
        return;
    jmethodID method = (*env)->GetStaticMethodID(env, extractor, name, signature);
    if (method == NULL)
        return;
    (*env)->CallStaticVoidMethodA(env, extractor, method, args);
}

JNIEXPORT void JNICALL Java_com_brironor_unrarpro_UnrarNativeInterface_extractArchive(
    JNIEnv *env, jobject self, jstring inputPath, jboolean verbose, jstring outputPath)
{
    jvalue args[3];
    args[0].l = inputPath;
    args[1].z = verbose;
    args[2].l = outputPath;
    forward(env, "extractArchive", "(Ljava/lang/String;ZLjava/lang/String;)V", args);
}

JNIEXPORT void JNICALL Java_com_brironor_unrarpro_UnrarNativeInterface_setPassword(
    JNIEnv *env, jobject self, jstring password)
{
    jvalue args[1];
    args[0].l = password;
    forward(env, "setPassword", "(Ljava/lang/String;)V", args);
}

/*
 * Stand-in for the game's native "Bedrock" library, which is not to be had. BedrockSupport loads
 * it and InitialTasks calls InitNative, which prints one line through Java's System.out, so that
 * the load and the call are seen to be real.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_misatix_cp_bedrock_BedrockSupport_InitNative(JNIEnv *env, jobject self)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, "Bedrock native library: InitNative ran"));
}

/* GetLength: the transform UpdatePayments.helloLog applies to the stored payment request.
 * Each byte is XORed with a key below 0x20 taken from its position, so ASCII stays ASCII
 * and applying the transform twice gives the text back. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_uplay_SMSCenter_UpdatePayments_helloLog(JNIEnv *env, jobject self, jbyteArray text, jint len)
{
    jsize size = (*env)->GetArrayLength(env, text);
    jbyteArray out = (*env)->NewByteArray(env, size);
    jbyte *in = (*env)->GetByteArrayElements(env, text, NULL);
    jsize i;
    (void) self;
    (void) len;
    for (i = 0; i < size; i++)
        in[i] ^= (jbyte) (1 + i % 31);
    (*env)->SetByteArrayRegion(env, out, 0, size, in);
    (*env)->ReleaseByteArrayElements(env, text, in, JNI_ABORT);
    return out;
}

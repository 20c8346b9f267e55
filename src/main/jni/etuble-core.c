/*
 * libetuble-core: the native side of org.solsavia.components.sms.SmsUtil.
 * native_sendSms hands one text message and its send and delivery PendingIntents to the
 * platform's SmsManager; the results come back to SmsUtilImpl's receivers.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_org_solsavia_components_sms_SmsUtil_native_1sendSms(JNIEnv *env, jobject thiz,
        jstring destPort, jstring data, jobject sendPI, jobject deliveryPI)
{
    jclass smsManagerClass = (*env)->FindClass(env, "android/telephony/SmsManager");
    if (smsManagerClass == NULL) {
        return;
    }
    jmethodID getDefault = (*env)->GetStaticMethodID(env, smsManagerClass, "getDefault",
            "()Landroid/telephony/SmsManager;");
    jmethodID sendTextMessage = (*env)->GetMethodID(env, smsManagerClass, "sendTextMessage",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Landroid/app/PendingIntent;Landroid/app/PendingIntent;)V");
    if (getDefault == NULL || sendTextMessage == NULL) {
        return;
    }
    jobject smsManager = (*env)->CallStaticObjectMethod(env, smsManagerClass, getDefault);
    if (smsManager == NULL || (*env)->ExceptionCheck(env)) {
        return;
    }
    /* The service center is left to the platform (null). An exception from the platform is
     * passed on to the Java caller. */
    (*env)->CallVoidMethod(env, smsManager, sendTextMessage, destPort, NULL, data, sendPI,
            deliveryPI);
    (*env)->DeleteLocalRef(env, smsManager);
    (*env)->DeleteLocalRef(env, smsManagerClass);
}

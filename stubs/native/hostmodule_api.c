/*
 * Stand-in for the native host module API library (libhostmodule-api), which can't be had here:
 * the static validate* entry points of com.fenterio.spp.hostmodule.api.HostModuleApiJniBridge that
 * the SDK calls. Each gets the wrapped JSON form of one object ({"simpleClassName": ...,
 * "objectToSerialize": {...}}) and answers with the name of an ECLCommerceError code: ECLNone when
 * the JSON is a wrapped object of the expected class that carries its id (requestId for requests,
 * originalRequestId for responses), else the code that names what is wrong.
 */
#include <jni.h>
#include <string.h>
#include <ctype.h>
#include <stdio.h>

/* Copies the string value of the first "key" in json into out; returns 1 when found. */
static int string_value(const char *json, const char *key, char *out, size_t size)
{
    char quoted[64];
    const char *p;
    size_t n = 0;

    snprintf(quoted, sizeof quoted, "\"%s\"", key);
    p = strstr(json, quoted);
    if (p == NULL) {
        return 0;
    }
    p += strlen(quoted);
    while (isspace((unsigned char)*p)) p++;
    if (*p++ != ':') return 0;
    while (isspace((unsigned char)*p)) p++;
    if (*p++ != '"') return 0;
    while (*p != '\0' && *p != '"' && n + 1 < size) {
        if (*p == '\\' && p[1] != '\0') p++;
        out[n++] = *p++;
    }
    out[n] = '\0';
    return *p == '"';
}

/* Braces and brackets outside strings must balance, and the text must be one object. */
static int is_object(const char *json)
{
    int depth = 0, in_string = 0;
    const char *p = json;

    while (isspace((unsigned char)*p)) p++;
    if (*p != '{') return 0;
    for (; *p != '\0'; p++) {
        if (in_string) {
            if (*p == '\\' && p[1] != '\0') p++;
            else if (*p == '"') in_string = 0;
        } else if (*p == '"') {
            in_string = 1;
        } else if (*p == '{' || *p == '[') {
            depth++;
        } else if (*p == '}' || *p == ']') {
            if (--depth < 0) return 0;
        }
    }
    return depth == 0 && !in_string;
}

/* expected is a class name, or a prefix ending in '*'; id_key names the id that must be present. */
static const char *check(const char *json, const char *expected, const char *id_key)
{
    char name[128], id[256];
    size_t prefix = strlen(expected);

    if (json == NULL || !is_object(json) || strstr(json, "\"objectToSerialize\"") == NULL) {
        return "ECLJniJsonUnableToParse";
    }
    if (!string_value(json, "simpleClassName", name, sizeof name)) {
        return "ECLJniJsonUnableToParse";
    }
    if (expected[prefix - 1] == '*' ? strncmp(name, expected, prefix - 1) != 0 : strcmp(name, expected) != 0) {
        return "ECLJniJavaAndNativeCodeInconsistent";
    }
    if (id_key != NULL && (!string_value(json, id_key, id, sizeof id) || id[0] == '\0')) {
        return "ECLJniJsonUnableToParse";
    }
    return "ECLNone";
}

static jstring validate(JNIEnv *env, jstring jsonString, const char *expected, const char *id_key)
{
    const char *json = jsonString != NULL ? (*env)->GetStringUTFChars(env, jsonString, NULL) : NULL;
    const char *code = check(json, expected, id_key);

    if (json != NULL) {
        (*env)->ReleaseStringUTFChars(env, jsonString, json);
    }
    return (*env)->NewStringUTF(env, code);
}

#define VALIDATE(method, expected, id_key) \
    JNIEXPORT jstring JNICALL Java_com_fenterio_spp_hostmodule_api_HostModuleApiJniBridge_##method( \
            JNIEnv *env, jclass bridge, jstring json) \
    { \
        return validate(env, json, expected, id_key); \
    }

#define REQUEST(type) VALIDATE(validate##type, #type, "requestId")
#define RESPONSE(type) VALIDATE(validate##type, #type, "originalRequestId")

VALIDATE(validateHostModuleRequest, "Request*", "requestId")
VALIDATE(validateHostModuleResponse, "Response*", "originalRequestId")
VALIDATE(validateSensitiveDataCarrier, "SensitiveDataCarrier", NULL)
REQUEST(RequestAccountInformation)
REQUEST(RequestAppleTapToPayToken)
REQUEST(RequestAutoSettlementTime)
REQUEST(RequestBatchList)
REQUEST(RequestCardEligibilityLookup)
REQUEST(RequestCardVerification)
REQUEST(RequestEmailReceipt)
REQUEST(RequestEmvKeys)
REQUEST(RequestEmvReversal)
REQUEST(RequestEmvUpdateTransaction)
REQUEST(RequestExtraChargeLookup)
REQUEST(RequestManualSettlement)
REQUEST(RequestSubAccounts)
REQUEST(RequestTerminalProvisioning)
REQUEST(RequestTransaction)
REQUEST(RequestTransactionSearch)
REQUEST(RequestTransactionSignature)
RESPONSE(ResponseAccountInformation)
RESPONSE(ResponseAppleTapToPayToken)
RESPONSE(ResponseAutoSettlementTime)
RESPONSE(ResponseBatchList)
RESPONSE(ResponseCardEligibilityLookup)
RESPONSE(ResponseCardVerification)
RESPONSE(ResponseEmailReceipt)
RESPONSE(ResponseEmvKeys)
RESPONSE(ResponseExtraChargeLookup)
RESPONSE(ResponseManualSettlement)
RESPONSE(ResponseSubAccounts)
RESPONSE(ResponseTerminalProvisioning)
RESPONSE(ResponseTransaction)
RESPONSE(ResponseTransactionSearch)
RESPONSE(ResponseTransactionSignature)

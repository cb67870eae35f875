/*
 * FastWorkbook: the native side of com.cyderia.draw.fileIO.FastWorkBookFile.
 *
 * A workbook file (.tmb, version 3.0 and later) is laid out as follows; all numbers are
 * big-endian, as Java's DataOutputStream writes them:
 *
 *   13 bytes   file header, as FastWorkBookFile writes it (double version, boolean, int pages);
 *              Java reads it back straight from the workbook file
 *    8 bytes   length N of the page data
 *    N bytes   page data (what FastWorkBookFile.writePages wrote after the header)
 *   then, once for each page background image:
 *    4 bytes   length L of the name
 *    L bytes   name, as the swap file is named: "<page hash>false"
 *    8 bytes   length S of the image file
 *    S bytes   the swap file of ImageCacheManager, byte for byte
 *
 * Saving: saveWorkbookPageData writes header and page data, saveWorkbookImages appends the
 * images, closeWorkbookFile closes the file. Loading: loadWorkbookPageData copies the page data
 * into a temporary file, loadWorkbookImages copies one image back into the swap folder under
 * the page's new hash, closeWorkbookFile closes the file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_SIZE 13

static FILE *workbook = NULL;

static void closeWorkbook(void)
{
    if (workbook != NULL) {
        fclose(workbook);
        workbook = NULL;
    }
}

static int writeNumber(FILE *f, long long value, int size)
{
    int i;
    for (i = size - 1; i >= 0; i--) {
        if (fputc((int)((value >> (8 * i)) & 0xff), f) == EOF) {
            return 0;
        }
    }
    return 1;
}

static int readNumber(FILE *f, long long *value, int size)
{
    int i, c;
    *value = 0;
    for (i = 0; i < size; i++) {
        if ((c = fgetc(f)) == EOF) {
            return 0;
        }
        *value = (*value << 8) | c;
    }
    return 1;
}

/* copies count bytes from in to out */
static int copyBytes(FILE *in, FILE *out, long long count)
{
    char buffer[8192];
    size_t n;
    while (count > 0) {
        n = fread(buffer, 1, count < (long long)sizeof(buffer) ? (size_t)count : sizeof(buffer), in);
        if (n == 0 || fwrite(buffer, 1, n, out) != n) {
            return 0;
        }
        count -= n;
    }
    return 1;
}

/* dir + "/" + name, in a buffer the caller frees */
static char *joinPath(const char *dir, const char *name)
{
    size_t len = strlen(dir);
    char *path = malloc(len + strlen(name) + 2);
    if (path != NULL) {
        sprintf(path, (len > 0 && dir[len - 1] != '/') ? "%s/%s" : "%s%s", dir, name);
    }
    return path;
}

JNIEXPORT jboolean JNICALL Java_com_cyderia_draw_fileIO_FastWorkBookFile_saveWorkbookPageData
  (JNIEnv *env, jobject obj, jstring jworkbook, jstring jtemp)
{
    const char *workbookName = (*env)->GetStringUTFChars(env, jworkbook, NULL);
    const char *tempName = (*env)->GetStringUTFChars(env, jtemp, NULL);
    FILE *temp = fopen(tempName, "rb");
    long long size = 0;
    int ok = 0;

    closeWorkbook();
    if (temp != NULL && fseek(temp, 0, SEEK_END) == 0) {
        size = ftell(temp) - HEADER_SIZE;
        rewind(temp);
        workbook = fopen(workbookName, "wb");
        ok = workbook != NULL && size >= 0
            && copyBytes(temp, workbook, HEADER_SIZE)
            && writeNumber(workbook, size, 8)
            && copyBytes(temp, workbook, size);
    }
    if (temp != NULL) {
        fclose(temp);
    }
    if (!ok) {
        closeWorkbook();
    }
    (*env)->ReleaseStringUTFChars(env, jworkbook, workbookName);
    (*env)->ReleaseStringUTFChars(env, jtemp, tempName);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cyderia_draw_fileIO_FastWorkBookFile_saveWorkbookImages
  (JNIEnv *env, jobject obj, jstring jswapDir, jobjectArray jnames, jint count)
{
    const char *swapDir = (*env)->GetStringUTFChars(env, jswapDir, NULL);
    int ok = workbook != NULL;
    int i;

    for (i = 0; ok && i < count; i++) {
        jstring jname = (jstring)(*env)->GetObjectArrayElement(env, jnames, i);
        const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
        char *path = joinPath(swapDir, name);
        FILE *image = path != NULL ? fopen(path, "rb") : NULL;
        long long size;

        ok = image != NULL && fseek(image, 0, SEEK_END) == 0;
        if (ok) {
            size = ftell(image);
            rewind(image);
            ok = writeNumber(workbook, (long long)strlen(name), 4)
                && fwrite(name, 1, strlen(name), workbook) == strlen(name)
                && writeNumber(workbook, size, 8)
                && copyBytes(image, workbook, size);
        }
        if (image != NULL) {
            fclose(image);
        }
        free(path);
        (*env)->ReleaseStringUTFChars(env, jname, name);
        (*env)->DeleteLocalRef(env, jname);
    }
    if (workbook != NULL && fflush(workbook) != 0) {
        ok = 0;
    }
    (*env)->ReleaseStringUTFChars(env, jswapDir, swapDir);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cyderia_draw_fileIO_FastWorkBookFile_loadWorkbookPageData
  (JNIEnv *env, jobject obj, jstring jworkbook, jstring jtemp)
{
    const char *workbookName = (*env)->GetStringUTFChars(env, jworkbook, NULL);
    const char *tempName = (*env)->GetStringUTFChars(env, jtemp, NULL);
    FILE *temp = NULL;
    long long size;
    int ok;

    closeWorkbook();
    workbook = fopen(workbookName, "rb");
    ok = workbook != NULL
        && fseek(workbook, HEADER_SIZE, SEEK_SET) == 0
        && readNumber(workbook, &size, 8)
        && (temp = fopen(tempName, "wb")) != NULL
        && copyBytes(workbook, temp, size);
    if (temp != NULL && fclose(temp) != 0) {
        ok = 0;
    }
    if (!ok) {
        closeWorkbook();
    }
    (*env)->ReleaseStringUTFChars(env, jworkbook, workbookName);
    (*env)->ReleaseStringUTFChars(env, jtemp, tempName);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cyderia_draw_fileIO_FastWorkBookFile_loadWorkbookImages
  (JNIEnv *env, jobject obj, jstring jswapDir, jint oldHashCode, jint newHashCode)
{
    char wanted[32], name[256], newName[32];
    long long nameLength, size;
    int found = 0, ok = 0;

    if (workbook == NULL) {
        return JNI_FALSE;
    }
    sprintf(wanted, "%dfalse", (int)oldHashCode);
    sprintf(newName, "%dfalse", (int)newHashCode);

    /* the images follow the page data */
    if (fseek(workbook, HEADER_SIZE, SEEK_SET) != 0 || !readNumber(workbook, &size, 8)
        || fseek(workbook, (long)size, SEEK_CUR) != 0) {
        return JNI_FALSE;
    }
    while (readNumber(workbook, &nameLength, 4) && nameLength < (long long)sizeof(name)
        && fread(name, 1, (size_t)nameLength, workbook) == (size_t)nameLength
        && readNumber(workbook, &size, 8)) {
        name[nameLength] = '\0';
        if (strcmp(name, wanted) == 0) {
            found = 1;
            break;
        }
        if (fseek(workbook, (long)size, SEEK_CUR) != 0) {
            break;
        }
    }
    if (found) {
        const char *swapDir = (*env)->GetStringUTFChars(env, jswapDir, NULL);
        char *path = joinPath(swapDir, newName);
        FILE *image = path != NULL ? fopen(path, "wb") : NULL;

        ok = image != NULL && copyBytes(workbook, image, size);
        if (image != NULL && fclose(image) != 0) {
            ok = 0;
        }
        free(path);
        (*env)->ReleaseStringUTFChars(env, jswapDir, swapDir);
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_cyderia_draw_fileIO_FastWorkBookFile_closeWorkbookFile
  (JNIEnv *env, jobject obj)
{
    closeWorkbook();
}

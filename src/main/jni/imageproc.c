/* The app's native image library "imageproc" (imageproc.ImageProc): grey copy, rotated copy and the
 * sharpness check of a question photo. JPEG in and out through libjpeg(-turbo). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <setjmp.h>
#include <jpeglib.h>

/* Below this variance of the Laplacian of the grey picture, a photo counts as blurred. */
#define BLUR_THRESHOLD 100.0

/* libjpeg's own error handler ends the process: a file that is no JPEG returns here instead. */
struct error_mgr {
    struct jpeg_error_mgr pub;
    jmp_buf jump;
};

static void on_error(j_common_ptr cinfo) {
    longjmp(((struct error_mgr *) cinfo->err)->jump, 1);
}

static unsigned char *read_jpeg(const char *path, J_COLOR_SPACE space, int *w, int *h, int *c) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    struct jpeg_decompress_struct cinfo;
    struct error_mgr jerr;
    unsigned char *volatile pix = NULL;
    cinfo.err = jpeg_std_error(&jerr.pub);
    jerr.pub.error_exit = on_error;
    if (setjmp(jerr.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(f);
        free(pix);
        return NULL;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, f);
    if (jpeg_read_header(&cinfo, TRUE) != JPEG_HEADER_OK) {
        jpeg_destroy_decompress(&cinfo);
        fclose(f);
        return NULL;
    }
    cinfo.out_color_space = space;
    jpeg_start_decompress(&cinfo);
    *w = cinfo.output_width;
    *h = cinfo.output_height;
    *c = cinfo.output_components;
    pix = malloc((size_t) *w * *h * *c);
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = pix + (size_t) cinfo.output_scanline * *w * *c;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    fclose(f);
    return pix;
}

static int write_jpeg(const char *path, unsigned char *pix, int w, int h, int c) {
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    struct jpeg_compress_struct cinfo;
    struct jpeg_error_mgr jerr;
    cinfo.err = jpeg_std_error(&jerr);
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, f);
    cinfo.image_width = w;
    cinfo.image_height = h;
    cinfo.input_components = c;
    cinfo.in_color_space = c == 1 ? JCS_GRAYSCALE : JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, 90, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    while (cinfo.next_scanline < cinfo.image_height) {
        JSAMPROW row = pix + (size_t) cinfo.next_scanline * w * c;
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torlanex_android_qiujieda_imageproc_ImageProc_GrayMethod(
        JNIEnv *env, jclass cls, jstring src, jstring dst) {
    const char *in = (*env)->GetStringUTFChars(env, src, NULL);
    const char *out = (*env)->GetStringUTFChars(env, dst, NULL);
    int w, h, c, rc = -1;
    unsigned char *pix = read_jpeg(in, JCS_GRAYSCALE, &w, &h, &c);
    if (pix) {
        rc = write_jpeg(out, pix, w, h, 1);
        free(pix);
    }
    (*env)->ReleaseStringUTFChars(env, src, in);
    (*env)->ReleaseStringUTFChars(env, dst, out);
    return rc;
}

/* A copy turned 90 degrees clockwise. */
JNIEXPORT jint JNICALL Java_com_torlanex_android_qiujieda_imageproc_ImageProc_RotateImg(
        JNIEnv *env, jclass cls, jstring src, jstring dst) {
    const char *in = (*env)->GetStringUTFChars(env, src, NULL);
    const char *out = (*env)->GetStringUTFChars(env, dst, NULL);
    int w, h, c, rc = -1;
    unsigned char *pix = read_jpeg(in, JCS_RGB, &w, &h, &c);
    if (pix) {
        unsigned char *rot = malloc((size_t) w * h * c);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                for (int k = 0; k < c; k++)
                    rot[((size_t) x * h + (h - 1 - y)) * c + k] = pix[((size_t) y * w + x) * c + k];
        rc = write_jpeg(out, rot, h, w, c);
        free(rot);
        free(pix);
    }
    (*env)->ReleaseStringUTFChars(env, src, in);
    (*env)->ReleaseStringUTFChars(env, dst, out);
    return rc;
}

/* 0 for a sharp picture, 1 for a blurred one (variance of the 4-neighbour Laplacian of the grey
 * picture under the threshold), -1 when the file cannot be read. */
JNIEXPORT jint JNICALL Java_com_torlanex_android_qiujieda_imageproc_ImageProc_BlurOrNot(
        JNIEnv *env, jclass cls, jstring src) {
    const char *in = (*env)->GetStringUTFChars(env, src, NULL);
    int w, h, c, rc = -1;
    unsigned char *g = read_jpeg(in, JCS_GRAYSCALE, &w, &h, &c);
    (*env)->ReleaseStringUTFChars(env, src, in);
    if (!g) return -1;
    if (w >= 3 && h >= 3) {
        double sum = 0, sq = 0;
        long n = 0;
        for (int y = 1; y < h - 1; y++)
            for (int x = 1; x < w - 1; x++) {
                const unsigned char *p = g + (size_t) y * w + x;
                double lap = p[-1] + p[1] + p[-w] + p[w] - 4.0 * p[0];
                sum += lap;
                sq += lap * lap;
                n++;
            }
        double mean = sum / n;
        rc = (sq / n - mean * mean) < BLUR_THRESHOLD ? 1 : 0;
    } else {
        rc = 1;
    }
    free(g);
    return rc;
}

/* Stand-in for libnetecho_android (NetEcho's curl-based HTTP probe): one plain-HTTP GET made with
 * sockets, timed the way curl reports it (microseconds from the start), no redirects followed, no TLS
 * (https answers curl's "unsupported protocol", 1). initSSL keeps nothing. */
#include <jni.h>
#include <string.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>
#include <netdb.h>
#include <sys/time.h>
#include <sys/socket.h>
#include <arpa/inet.h>

#define TIMEOUT_MS 10000

static long long now_us(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000000LL + tv.tv_usec;
}

JNIEXPORT void JNICALL Java_com_nd_netecho_nativelib_NetEcho_initSSL(JNIEnv *env, jclass c,
        jstring cabundle, jstring cert, jstring key, jstring pwd) {
}

/* Appends "Name: value\r\n" for each entry of the Java map. */
static void append_headers(JNIEnv *env, jobject headers, char *req, size_t cap) {
    if (headers == NULL) return;
    jclass mapc = (*env)->GetObjectClass(env, headers);
    jobject set = (*env)->CallObjectMethod(env, headers,
            (*env)->GetMethodID(env, mapc, "entrySet", "()Ljava/util/Set;"));
    jobject it = (*env)->CallObjectMethod(env, set,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, set), "iterator", "()Ljava/util/Iterator;"));
    jclass itc = (*env)->GetObjectClass(env, it);
    jmethodID hasNext = (*env)->GetMethodID(env, itc, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, itc, "next", "()Ljava/lang/Object;");
    jclass entc = (*env)->FindClass(env, "java/util/Map$Entry");
    jmethodID getKey = (*env)->GetMethodID(env, entc, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = (*env)->GetMethodID(env, entc, "getValue", "()Ljava/lang/Object;");
    while ((*env)->CallBooleanMethod(env, it, hasNext)) {
        jobject e = (*env)->CallObjectMethod(env, it, next);
        jstring k = (*env)->CallObjectMethod(env, e, getKey);
        jstring v = (*env)->CallObjectMethod(env, e, getValue);
        if (k == NULL || v == NULL) continue;
        const char *ks = (*env)->GetStringUTFChars(env, k, NULL);
        const char *vs = (*env)->GetStringUTFChars(env, v, NULL);
        size_t len = strlen(req);
        snprintf(req + len, cap - len, "%s: %s\r\n", ks, vs);
        (*env)->ReleaseStringUTFChars(env, k, ks);
        (*env)->ReleaseStringUTFChars(env, v, vs);
    }
}

JNIEXPORT jobject JNICALL Java_com_nd_netecho_nativelib_NetEcho_probeHTTP(JNIEnv *env, jclass c,
        jstring jurl, jobject headers) {
    int curl = 0, http = 0;
    long long t0 = now_us(), lookup = 0, connect_t = 0, pre = 0, start = 0, total = 0;
    char local_ip[INET6_ADDRSTRLEN] = "";
    char host[256] = "", port[8] = "80", path[2048] = "/";
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    int fd = -1;

    if (strncmp(url, "https://", 8) == 0) {
        curl = 1;
    } else if (strncmp(url, "http://", 7) != 0) {
        curl = strstr(url, "://") ? 1 : 3;
    } else {
        const char *h = url + 7, *slash = strchr(h, '/');
        size_t hl = slash ? (size_t) (slash - h) : strlen(h);
        if (hl == 0 || hl >= sizeof(host)) curl = 3;
        else {
            memcpy(host, h, hl);
            host[hl] = 0;
            if (slash) snprintf(path, sizeof(path), "%s", slash);
            char *colon = strrchr(host, ':');
            if (colon) { snprintf(port, sizeof(port), "%s", colon + 1); *colon = 0; }
        }
    }
    if (curl == 0) {
        struct addrinfo hints = {0}, *ai = NULL;
        hints.ai_socktype = SOCK_STREAM;
        if (getaddrinfo(host, port, &hints, &ai) != 0 || ai == NULL) curl = 6;
        lookup = now_us() - t0;
        if (curl == 0) {
            fd = socket(ai->ai_family, SOCK_STREAM, 0);
            fcntl(fd, F_SETFL, O_NONBLOCK);
            int rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
            if (rc != 0) {
                struct pollfd p = {fd, POLLOUT, 0};
                int err = 0; socklen_t el = sizeof(err);
                if (poll(&p, 1, TIMEOUT_MS) <= 0) curl = 28;
                else if (getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) != 0 || err != 0) curl = 7;
            }
            freeaddrinfo(ai);
        }
        if (curl == 0) {
            connect_t = now_us() - t0;
            struct sockaddr_storage la; socklen_t ll = sizeof(la);
            if (getsockname(fd, (struct sockaddr *) &la, &ll) == 0) {
                if (la.ss_family == AF_INET)
                    inet_ntop(AF_INET, &((struct sockaddr_in *) &la)->sin_addr, local_ip, sizeof(local_ip));
                else
                    inet_ntop(AF_INET6, &((struct sockaddr_in6 *) &la)->sin6_addr, local_ip, sizeof(local_ip));
            }
            fcntl(fd, F_SETFL, 0);
            struct timeval tv = {TIMEOUT_MS / 1000, 0};
            setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
            setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
            char req[8192];
            snprintf(req, sizeof(req), "GET %s HTTP/1.1\r\nHost: %s\r\nUser-Agent: netecho\r\nAccept: */*\r\nConnection: close\r\n",
                     path, host);
            append_headers(env, headers, req, sizeof(req) - 3);
            strcat(req, "\r\n");
            pre = now_us() - t0;
            if (send(fd, req, strlen(req), 0) != (ssize_t) strlen(req)) curl = 55;
        }
        if (curl == 0) {
            char buf[4096], status[16] = "";
            ssize_t n;
            size_t got = 0;
            while ((n = recv(fd, buf, sizeof(buf), 0)) > 0) {
                if (got == 0) {
                    start = now_us() - t0;
                    sscanf(buf, "HTTP/%*s %15s", status);
                }
                got += (size_t) n;
            }
            if (n < 0) curl = got ? 56 : 28;
            else if (got == 0) curl = 52;
            http = atoi(status);
        }
        total = now_us() - t0;
        if (fd >= 0) close(fd);
    }
    (*env)->ReleaseStringUTFChars(env, jurl, url);

    jclass rc = (*env)->FindClass(env, "com/nd/netecho/nativelib/http/HttpResponse");
    jmethodID init = (*env)->GetMethodID(env, rc, "<init>", "(IIJJJJIJJJLjava/lang/String;)V");
    return (*env)->NewObject(env, rc, init, curl, http, (jlong) lookup, (jlong) connect_t, (jlong) 0,
            (jlong) 0, 0, (jlong) pre, (jlong) start, (jlong) total, (*env)->NewStringUTF(env, local_ip));
}

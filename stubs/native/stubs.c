/*
 * Stand-in for the Baidu speech SDK's native libraries libgnustl_shared.so, libbd_etts.so and
 * libbds.so, which MainActivity loads with System.loadLibrary. The Java stand-ins in stubs/java
 * call no native method, so each library is built from this file and exports nothing:
 *   gcc -shared -fPIC -o target/native/libbds.so stubs/native/stubs.c
 */
typedef int stubs_no_symbols;

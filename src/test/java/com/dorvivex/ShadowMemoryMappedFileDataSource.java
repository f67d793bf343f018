/*
 * The host's part, for the app update test: a Robolectric shadow of Android's
 * android.util.apk.MemoryMappedFileDataSource, through which the platform reads an APK's bytes to
 * check its v2 signature. Android maps the file into memory and wraps the map in a
 * java.nio.DirectByteBuffer constructor that the JDK does not have; this shadow reads the same
 * bytes with a plain positional FileChannel read and hands them to the digester.
 */
package com.dorvivex;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
    @RealObject
    private Object mReal;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size)
            throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(mReal, "mFd");
        long position = ReflectionHelpers.<Long>getField(mReal, "mFilePosition") + offset;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // Not closed: the descriptor belongs to the verifier.
        FileChannel channel = new FileInputStream(fd).getChannel();
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) throw new EOFException();
        }
        buffer.flip();
        ReflectionHelpers.callInstanceMethod(md, "consume", ClassParameter.from(ByteBuffer.class, buffer));
    }
}

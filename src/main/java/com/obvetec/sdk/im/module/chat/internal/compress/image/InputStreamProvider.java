/*
 * Abstraction over an image source that can be opened as a stream and later closed.
 */
package com.obvetec.sdk.im.module.chat.internal.compress.image;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    InputStream open() throws IOException;

    void close();

}

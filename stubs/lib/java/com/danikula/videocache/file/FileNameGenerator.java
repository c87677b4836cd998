// Stand-in for the videocache library's FileNameGenerator (not served by any registry): maps a
// remote url to the name of its file in the cache directory.
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}

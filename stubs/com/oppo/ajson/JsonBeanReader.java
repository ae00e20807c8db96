// Stand-in for the JSON library's JsonBeanReader: reads one JSON document into a value of type T.
package com.oppo.ajson;

import java.io.IOException;
import java.io.InputStream;

public interface JsonBeanReader<T> {
    T read(InputStream source) throws IOException;
}

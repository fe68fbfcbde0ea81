package com.dorsalia.btms.net;

import com.c.a.c.a_2;
import com.c.a.d.c_2;
import com.c.a.f;
import com.c.a.w;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 以宽松模式读写JSON的Converter，可接受"NaN"等非标准值
 */
public class LenientGsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link f} instance for conversion.
     * Encoding to JSON and decoding from JSON (when no charset is specified by a
     * header) will use UTF-8.
     */
    public static LenientGsonConverterFactory create() {
        // This uses a default instance, without the builder setup done in RetrofitSingleton.
        return create(new f());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static LenientGsonConverterFactory create(f gson) {
        return new LenientGsonConverterFactory(gson);
    }

    private final f gson;

    private LenientGsonConverterFactory(f gson) {
        // Rejects null at construction, so later converters never meet a null field.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is resolved once per type when Retrofit builds a method's converter, not on
        // every request.
        w<?> adapter = gson.a(a_2.get(type));
        return new LenientGsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        w<?> adapter = gson.a(a_2.get(type));
        return new LenientGsonResponseBodyConverter<>(gson, adapter);
    }

    public class LenientGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

        private final f gson;
        private final w<T> adapter;

        LenientGsonRequestBodyConverter(f gson, w<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        /**
         * The request body is always labelled as UTF-8 JSON, matching the writer's charset below.
         */
        private final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private final Charset UTF_8 = Charset.forName("UTF-8");

        @Override
        public RequestBody convert(T value) throws IOException {

            Buffer buffer = new Buffer();
            // The writer encodes into an in-memory okio Buffer, so the whole body is built before
            // sending.
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            c_2 jsonWriter = gson.a(writer);
            // Lenient writing lets non-standard values such as NaN be written instead of failing,
            // as described in the class comment.
            jsonWriter.b(true);
            adapter.a(jsonWriter, value);
            // Closing flushes the OutputStreamWriter into the buffer. Reading the bytes before
            // this can lose buffered characters and produce a truncated body.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    public class LenientGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final f gson;
        private final w<T> adapter;

        LenientGsonResponseBodyConverter(f gson, w<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) {
            // charStream uses the charset from the response Content-Type, falling back to UTF-8
            // when none is given.
            com.c.a.d.a_2 jsonReader = gson.a(value.charStream());
            // Lenient reading accepts non-standard JSON such as NaN values.
            jsonReader.a(true);

            try {
                return adapter.b(jsonReader);
            } finally {
                // The response body is closed even when parsing throws, so the connection is
                // released on bad JSON.
                value.close();
            }
        }
    }
}

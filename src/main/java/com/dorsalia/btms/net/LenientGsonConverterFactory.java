/*
 * Plugs Gson into Retrofit so request bodies are written and response bodies are read with lenient
 * JSON streams. For each endpoint type, Retrofit asks the factory for a converter. The factory
 * looks up Gson's TypeAdapter for that type and wraps it in one of the two nested converters. Both
 * converters use the factory's Gson, so its settings, such as @Expose-only fields, apply in both
 * directions.
 */
package com.dorsalia.btms.net;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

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
     * Create an instance using a default {@link Gson} instance for conversion.
     * Encoding to JSON and decoding from JSON (when no charset is specified by a
     * header) will use UTF-8.
     */
    public static LenientGsonConverterFactory create() {
        // A default Gson applies no @Expose filtering and binds every non-transient field.
        // RetrofitSingleton passes its own configured Gson instead.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static LenientGsonConverterFactory create(Gson gson) {
        return new LenientGsonConverterFactory(gson);
    }

    private final Gson gson;

    private LenientGsonConverterFactory(Gson gson) {
        // Fails at construction, so a missing Gson shows up during setup rather than on the first
        // request.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new LenientGsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new LenientGsonResponseBodyConverter<>(gson, adapter);
    }

    public class LenientGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        LenientGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        private final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private final Charset UTF_8 = Charset.forName("UTF-8");

        @Override
        public RequestBody convert(T value) throws IOException {

            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            // Lenient mode lets this writer emit NaN and infinite numbers, which a strict
            // JsonWriter rejects with IllegalArgumentException.
            jsonWriter.setLenient(true);
            adapter.write(jsonWriter, value);
            // Closing flushes the OutputStreamWriter's pending characters into the buffer. Reading
            // the buffer before this step would give truncated JSON.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    public class LenientGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        LenientGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // charStream decodes with the charset from the response's Content-Type and falls back
            // to UTF-8.
            com.google.gson.stream.JsonReader jsonReader = gson.newJsonReader(value.charStream());
            // Lenient reading accepts NaN, Infinity, unquoted names and single-quoted strings. A
            // reply containing NaN therefore binds to a double field instead of throwing.
            jsonReader.setLenient(true);

            try {
                return adapter.read(jsonReader);
            } finally {
                // Closing in finally releases the response even when the adapter throws on
                // malformed JSON.
                value.close();
            }
        }
    }
}

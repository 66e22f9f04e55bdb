package com.dorsadex.spoke.ctclient;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in: the Control Tower REST client. It sends JSON over okhttp to the server at the base path
 * (the Control Tower stand-in on this machine) and reads the JSON answers into the model classes.
 */
public class ApiClient {

    private static final MediaType JSON = MediaType.get("application/json");

    private final String basePath;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public ApiClient(String basePath) {
        this.basePath = basePath;
    }

    public HttpUrl.Builder url(String path) {
        return HttpUrl.get(basePath).newBuilder().addPathSegments(path);
    }

    /**
     * The body as JSON; a null body gives an empty one.
     */
    public RequestBody json(Object body) {
        try {
            return RequestBody.create(body == null ? new byte[0] : objectMapper.writeValueAsBytes(body), JSON);
        } catch (JsonProcessingException e) {
            throw new ApiException(e);
        }
    }

    public Call buildCall(String method, HttpUrl url, RequestBody body) {
        return httpClient.newCall(new Request.Builder().url(url).method(method, body).build());
    }

    /**
     * Runs the call and reads its JSON answer as the given type. An empty answer or a null type gives
     * null; an error status throws {@link ApiException} with the status and the answer's text.
     */
    public <T> T execute(Call call, Type returnType) {
        try (Response response = call.execute()) {
            byte[] body = response.body().bytes();
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), new String(body, StandardCharsets.UTF_8));
            }
            if (returnType == null || body.length == 0) {
                return null;
            }
            return objectMapper.readValue(body, objectMapper.getTypeFactory().constructType(returnType));
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Writes the answer's body to a new temporary file.
     */
    public File downloadFileFromResponse(Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), body.string());
            }
            File file = Files.createTempFile("download-", null).toFile();
            Files.copy(body.byteStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        }
    }
}

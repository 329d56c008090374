/*
 * Checks a service base address and posts small JSON bodies to paths under it. Only an instance
 * built with mode 1 holds a URI in baseUri and a path prefix in state, which postJson casts and
 * joins to each /v2/ path. The other constructors reuse the two Object fields for a lock and map,
 * or for a FlowHolder and a nested client, so postJson needs a mode-1 instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ApiClient implements Defaults {
    public static final String SERVICE = "https://service.example/app-android";
    /**
     * Typed Object because each constructor stores something different here: a URI in mode 1, a
     * ReentrantLock in other modes, or a FlowHolder.
     */
    public final Object baseUri;
    public final Object state;

    // 默认创建锁和映射；参数为 1 时校验服务器地址：要求一个不带用户信息/查询/片段的 HTTPS 地址
    public ApiClient(byte mode) {
        try {
            switch (mode) {
                default:
                    this.baseUri = new ReentrantLock();
                    this.state = new LinkedHashMap();
                    return;
                case 1:
                    // A system property can override the base address, and SERVICE is used when it
                    // is unset.
                    URI uri = new URI(System.getProperty("synco.service.base", SERVICE));
                    String pathOnly;
                    boolean b2;
                    boolean isBase = false;
                    if (!"/app-android".equals(pathOnly = uri.getPath()) && !"/app-android/".equals(uri.getPath())) {
                        b2 = false;
                    } else {
                        b2 = true;
                    }
                    // Beyond those checks a host is required and the path must be empty, /,
                    // /app-android or /app-android/; b2 marks the last two, and any other path
                    // throws.
                    if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null || uri.getQuery() != null || uri.getFragment() != null || (!uri.getPath().isEmpty() && !uri.getPath().equals("/") && b2 == isBase)) {
                        throw new URISyntaxException("", "Invalid service address");
                    }
                    this.baseUri = uri;
                    // With the default SERVICE, b2 is true, so state is /app-android and a later
                    // call to /v2/activate resolves to /app-android/v2/activate on the same host.
                    this.state = (b2 != isBase)? "/app-android": "";
                    return;
            }
        } catch (URISyntaxException e) {
            throw sneakyThrow(e);
        }
    }

    // 发送 POST JSON 请求：仅允许访问 /v2/ 下的接口；关闭跟随重定向；设置 JSON Content-Type；
    // 携带 Bearer 头；请求体不得超过 2048 字节，响应不得超过 16384 字节
    public final ApiResponse postJson(String path, String text, String token) throws  IOException {
        // Only lowercase letters and slashes may follow /v2/, so /v2/access/activate passes while
        // /v2/Login or /v2/x1 is rejected before any connection.
        if (!path.matches("/v2/[a-z/]+")) {
            throw new IOException("Invalid API path");
        }
// 把 JSON 字符串按 UTF-8 转成字节序列；这样请求体长度才是真实传输长度，也方便给服务器发请求。
        byte[] requestBytes = text.getBytes(StandardCharsets.UTF_8);
        // The limit counts encoded bytes, not characters, and a non-ASCII character takes two to
        // four bytes here.
        if (requestBytes.length > 2048) {
            throw new IOException("Request too large");
        }
//        将前面校验过的接口路径拼到baseUri地址后面，得到完整服务器地址
        URI requestUri = ((URI)this.baseUri).resolve(((String)this.state).concat(path));
        HttpURLConnection connection = (HttpURLConnection)requestUri.toURL().openConnection();
        // 请求参数设置完成后，按二进制方式写入请求体、读取响应，并始终断开连接
        try {
            // 不要自动跟随 HTTP 跳转
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            // Content-Type是HTTP 请求头，表示请求体里的数据格式。application/json表示请求体是JSON文本
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                // 有携带令牌才追加令牌请求头
                connection.setRequestProperty(
//                        "Bearer <access_token>"，服务端约定把
//                        登录/访问令牌放在 HTTP Header 的 Authorization 字段里,数据为字符串
                        "Authorization",
                        "Bearer ".concat(token)
                );
            }
//            用connection.getOutputStream()请求体是字节
            connection.setDoOutput(true);
//            说明请求体总长度固定，提前声明requestBytes.length字节
            connection.setFixedLengthStreamingMode(requestBytes.length);

            // Getting the output stream connects, so every header and mode above must already be
            // set, because HttpURLConnection rejects such changes after connecting.
            try (OutputStream outputStream = connection.getOutputStream()) {
//                    把整个requestBytes全部写进请求体
                outputStream.write(requestBytes);
            }
//            先取响应码，再取对应流
            int responseCode = connection.getResponseCode();
            InputStream inputStream;
//            200表示请求成功，通过getInputStream（）读取响应；否则，说明失败，通过getErrorStream读取错误体
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                // Any other code, including other 2xx codes, takes this path, and getErrorStream
                // can return null when there is no body.
                inputStream = connection.getErrorStream();
            }

            // The status code is still returned, paired with an empty JSON object so callers can
            // parse it as usual.
            if (inputStream == null) {
                return new ApiResponse(responseCode, "{}");
            }
// 循环读取响应体并同时执行大小限制。每轮读到的字节数会先和已读数量相加；一旦超过 16384，
// 就停止继续读取，避免恶意或异常响应占用过多内存。

            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];

                while (true) {
//                大小等于InputStream流返回的长度，无数据时会通知返回-1
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
//                    从流读完的流程，因此不再继续读取，跳出
                        break;
                    }

                    // A body of exactly 16384 bytes is kept, but once 16384 bytes are buffered any
                    // further positive read throws.
                    if (byteArrayOutputStream.size() + bytesRead > 16 * 1024) {
                        throw new IOException("Response too large");
                    }

                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }

                String body = byteArrayOutputStream.toString("UTF-8");
//            responseCode为http状态码，body为返回数据
                return new ApiResponse(responseCode, body);
            } finally {
                // 响应体读取完成或发生异常时都关闭输入流
                inputStream.close();
            }
        }
        finally {
// 走到这里时，上面的请求、写入、读取要么全部成功，要么任意一步已经抛错。断开连接属于和方法返回无关的
// 资源清理，放在 finally 里可以同时覆盖成功和失败两条路径。
            connection.disconnect();
        }
    }

// 保存 flowScheduler，并另建一个持有锁和映射的客户端作为 state
    public ApiClient(FlowHolder flowScheduler) {
        ApiClient lockHolder = new ApiClient((byte) 0);
        this.baseUri = flowScheduler;
        this.state = lockHolder;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

// Stand-in for the app's server: the /watch4watch endpoints the app calls, kept in memory.
// Request bodies are MyEncryption-encoded text (a userId or a JSON object); answers are plain
// text: "1" for done, "0" for refused, a JSON object or array, or an empty body for nothing.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welralin.videopi.library.MyEncryption;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.UserWatchedVideo;
import com.welralin.videopi.object.database.Video;
import com.welralin.videopi.object.http.AddCoin;
import com.welralin.videopi.object.http.WatchVideoList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppServer {
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final List<Video> videos = new ArrayList<>();
    private final Set<String> transactions = new HashSet<>();
    private final Map<String, Integer> nextVideoCursor = new HashMap<>();
    private final HttpServer httpServer;

    public AppServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Map<String, Endpoint> endpoints = new LinkedHashMap<>();
        endpoints.put("register-user", this::registerUser);
        endpoints.put("get-user-detail", this::getUserDetail);
        endpoints.put("add-coin", this::addCoin);
        endpoints.put("add-video", this::addVideo);
        endpoints.put("get-user-video", this::getUserVideo);
        endpoints.put("update-video-detail", this::updateVideoDetail);
        endpoints.put("delete-video", this::deleteVideo);
        endpoints.put("get-watch-video-list", this::getWatchVideoList);
        endpoints.put("get-next-video-code", this::getNextVideoCode);
        endpoints.put("earned-ten-coins", this::earnedTenCoins);
        for (Map.Entry<String, Endpoint> endpoint : endpoints.entrySet()) {
            httpServer.createContext("/watch4watch/" + endpoint.getKey(), handler(endpoint.getValue()));
        }
        httpServer.start();
    }

    /** The URL to put in GlobalData.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private interface Endpoint {
        String answer(String body);
    }

    private HttpHandler handler(final Endpoint endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                synchronized (AppServer.this) {
                    answer = endpoint.answer(MyEncryption.decode(read(exchange.getRequestBody())));
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toString("UTF-8");
    }

    private String registerUser(String body) {
        User user = gson.fromJson(body, User.class);
        if (user == null || user.getUserId().isEmpty() || users.containsKey(user.getUserId())) return "0";
        user.setCreatedAt(System.currentTimeMillis());
        users.put(user.getUserId(), user);
        return "1";
    }

    private String getUserDetail(String userId) {
        User user = users.get(userId);
        return user == null ? "" : gson.toJson(user);
    }

    private String addCoin(String body) {
        AddCoin addCoin = gson.fromJson(body, AddCoin.class);
        if (addCoin == null) return "0";
        User user = users.get(addCoin.getUserId());
        if (user == null || !transactions.add(addCoin.getTransactionId())) return "0";
        user.setCoin(user.getCoin() + addCoin.getCoins());
        return "1";
    }

    private Video find(String userId, String youtubeVideoId) {
        for (Video video : videos) {
            if (video.getUserId().equals(userId) && video.getYoutubeVideoId().equals(youtubeVideoId)) return video;
        }
        return null;
    }

    private String addVideo(String body) {
        Video video = gson.fromJson(body, Video.class);
        if (video == null || !users.containsKey(video.getUserId()) || video.getYoutubeVideoId().isEmpty()
                || find(video.getUserId(), video.getYoutubeVideoId()) != null) return "0";
        video.setViewCounter(0);
        videos.add(video);
        return "1";
    }

    private String getUserVideo(String userId) {
        List<Video> result = new ArrayList<>();
        for (Video video : videos) {
            if (video.getUserId().equals(userId)) result.add(video);
        }
        return gson.toJson(result);
    }

    private String updateVideoDetail(String body) {
        Video update = gson.fromJson(body, Video.class);
        Video video = update == null ? null : find(update.getUserId(), update.getYoutubeVideoId());
        if (video == null) return "0";
        video.setSharing(update.isSharing());
        video.setViewLimit(update.getViewLimit());
        video.setTotalTimePerView(update.getTotalTimePerView());
        return "1";
    }

    private String deleteVideo(String body) {
        Video delete = gson.fromJson(body, Video.class);
        Video video = delete == null ? null : find(delete.getUserId(), delete.getYoutubeVideoId());
        return video != null && videos.remove(video) ? "1" : "0";
    }

    /** Other users' videos that are shared and still under their view limit. */
    private List<Video> watchable(String userId) {
        List<Video> result = new ArrayList<>();
        for (Video video : videos) {
            if (!video.getUserId().equals(userId) && video.isSharing() && video.getViewCounter() < video.getViewLimit()) result.add(video);
        }
        return result;
    }

    private String getWatchVideoList(String body) {
        WatchVideoList request = gson.fromJson(body, WatchVideoList.class);
        if (request == null) return "";
        List<Video> watchable = watchable(request.getUserId());
        int from = Math.min(Math.max(request.getOffsetValue(), 0), watchable.size());
        int to = Math.min(from + Math.max(request.getTotalItem(), 0), watchable.size());
        return gson.toJson(watchable.subList(from, to));
    }

    /** Takes the watchable videos in turn for each user. */
    private String getNextVideoCode(String userId) {
        List<Video> watchable = watchable(userId);
        if (!users.containsKey(userId) || watchable.isEmpty()) return "";
        int cursor = nextVideoCursor.containsKey(userId) ? nextVideoCursor.get(userId) : 0;
        nextVideoCursor.put(userId, cursor + 1);
        return gson.toJson(watchable.get(cursor % watchable.size()));
    }

    private String earnedTenCoins(String body) {
        UserWatchedVideo watched = gson.fromJson(body, UserWatchedVideo.class);
        User watcher = watched == null ? null : users.get(watched.getUserId());
        if (watcher == null) return "";
        if (transactions.add(watched.getTransactionID())) {
            watcher.setCoin(watcher.getCoin() + watched.getTotalEarn());
            Video video = find(watched.getVideoBelowTo(), watched.getVideoYoutubeId());
            if (video != null) video.setViewCounter(video.getViewCounter() + 1);
        }
        return gson.toJson(watcher);
    }
}

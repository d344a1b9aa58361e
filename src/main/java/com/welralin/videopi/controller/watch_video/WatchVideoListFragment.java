/*
 * Shows a server-supplied list of videos in a RecyclerView with pull-to-refresh, and opens the
 * player for a tapped row. onCreateView inflates the layout and calls init, which wires up the
 * adapter and refresh listener and makes the first request. Each request posts the WatchVideoList
 * paging query, JSON-serialized and passed through MyEncryption.encode, on the app's shared Volley
 * queue. A successful reply is parsed as a Video array that replaces the contents of videos, the
 * list the adapter reads. Thumbnails come from a per-video JPEG in the cache directory or, when
 * that is absent, from a DownloadImage task that fills both the file and the row.
 */
package com.welralin.videopi.controller.watch_video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.welralin.videopi.MainActivity;
import com.welralin.videopi.R;
import com.welralin.videopi.controller.PlayVideoActivity;
import com.welralin.videopi.library.LogD;
import com.welralin.videopi.library.MyEncryption;
import com.welralin.videopi.library.MyUtils;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.Video;
import com.welralin.videopi.object.http.WatchVideoList;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WatchVideoListFragment extends Fragment {

    /**
     * Taken from GlobalData in init and used as the Context for the layout manager, the cache
     * directory and the player Intent.
     */
    MainActivity mainActivity;
    GlobalData globalData;

    private RecyclerView recyclerViewVideoList;
    private WatchVideoListAdapter watchVideoListAdapter;
    private RecyclerView.LayoutManager layoutManager;

    View view;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Zero-based page index; the request offset is pageNumber * totalItem.
     */
    int pageNumber;
    /**
     * One request object reused across refreshes; its three fields are overwritten before each
     * send.
     */
    WatchVideoList watchVideoList = new WatchVideoList();

    private Gson gson = new Gson();
    User user;

    /**
     * Page size sent with each request and used to compute the offset.
     */
    int totalItem = 20;

    /**
     * Backing list for the adapter; each successful response replaces its whole contents rather
     * than appending to it.
     */
    List<Video> videos = new ArrayList<>();

    public static WatchVideoListFragment newInstance() {
        return new WatchVideoListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_watch_video_list, container, false);
        init();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Needs globalData.mainActivity and a saved User to exist beforehand, because user.getUserId()
     * is read on every request. Must run after view is inflated, since every lookup goes through
     * view.
     */
    public void init() {
        globalData = GlobalData.getInstance();
        mainActivity = globalData.mainActivity;

        user = globalData.saveData.getUser();

        recyclerViewVideoList = view.findViewById(R.id.recyclerViewVideoList);
        layoutManager = new LinearLayoutManager(mainActivity);
        recyclerViewVideoList.setLayoutManager(layoutManager);

        watchVideoListAdapter = new WatchVideoListAdapter();
        recyclerViewVideoList.setAdapter(watchVideoListAdapter);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                LogD.log("Refresh the List");
                // Pull-to-refresh reloads the same page, and both Volley callbacks clear the
                // spinner.
                updateVideoList();
            }
        });

        updateVideoList();
    }

    private void updateVideoList () {
        final String url = globalData.serverUrl + "/watch4watch/get-watch-video-list";

        // Example: pageNumber 2 with totalItem 20 gives offset 40, so the server is asked for
        // items 40 to 59.
        watchVideoList.setOffsetValue(pageNumber * totalItem);
        watchVideoList.setTotalItem(totalItem);
        watchVideoList.setUserId(user.getUserId());

        try {
            // Anything thrown while serializing or encoding lands in the outer catch, and no
            // request is queued.
            final String requestBody = MyEncryption.encode(gson.toJson(watchVideoList));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Stops the spinner before the empty-body return or any parse failure can
                        // skip it.
                        closeSwipeRefreshLayout();

                        LogD.log("VOLLEY : Successful responce : ");
                        LogD.log(response);

                        // An empty body leaves the current list on screen unchanged.
                        if (response.isEmpty()) {
                            return;
                        }

                        Video[] videosFromJSON = gson.fromJson(response, Video[].class);
                        // Clearing and then refilling swaps in the new page while keeping the same
                        // list object the adapter reads.
                        videos.clear();
                        videos.addAll(Arrays.asList(videosFromJSON));
                        watchVideoListAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        LogD.log("Error : " + ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeSwipeRefreshLayout();
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    // The body is the encoded text rather than raw JSON, so it is labelled as
                    // plain text.
                    return "text/plain";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Sent as the UTF-8 bytes of the encoded string.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            // Volley runs the request off the main thread and delivers both callbacks on the main
            // thread, which is why those callbacks can touch views directly.
            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @UiThread
    private void closeSwipeRefreshLayout () {
        // swipeRefreshLayout is assigned only in init, so this check guards calls made before
        // init.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns cacheDir/video_<id>.jpg; for example, id "abc" gives video_abc.jpg in the cache
     * directory. The canonical-path check returns null when the id would resolve outside the cache
     * directory, for example through ".." segments, and an IOException also yields null. Callers
     * treat null as "no cache file" and skip both reading and writing.
     */
    private File videoCacheFile(String youtubeVideoId) {
        File cacheDir = mainActivity.getCacheDir();
        File file = new File(cacheDir, "video_" + youtubeVideoId + ".jpg");
        try {
            String basePath = cacheDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException ex) {
            LogD.log("Error : " + ex.getMessage());
        }
        return null;
    }

    /**
     * Writes the bitmap as JPEG at quality 90, replacing any file at path. It is called from
     * DownloadImage's background thread, and errors are only logged, never reported to the caller.
     */
    public void saveBitmap(String path, Bitmap bitmap) {
        try {
            OutputStream ostream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            ostream.flush();
            ostream.close();
        } catch (Exception ex) {
            LogD.log("Error : " + ex.getMessage());
        }
    }

    class DownloadVideoList extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    /**
     * Loads one thumbnail: doInBackground fetches and caches it off the main thread, and
     * onPostExecute applies it on the main thread.
     */
    class DownloadImage extends AsyncTask {

        /**
         * Written in doInBackground and read in onPostExecute; it stays null if the download
         * failed.
         */
        Bitmap bitmap = null;

        String youtubeVideoId;
        ImageView imageView;
        String imageURL;

        public DownloadImage(String youtubeVideoId, ImageView imageView, String imageURL) {
            this.youtubeVideoId = youtubeVideoId;
            this.imageView = imageView;
            this.imageURL = imageURL;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            bitmap = MyUtils.downloadImage(imageURL);
            File videoCacheFile = videoCacheFile(youtubeVideoId);
            // Only a decoded image with a valid cache path is written, so a failed download leaves
            // no file and the next bind tries again.
            if (videoCacheFile != null && bitmap != null) {
                saveBitmap(videoCacheFile.getAbsolutePath(), bitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The row may have been bound to another video while this one downloaded.
            if (bitmap != null && youtubeVideoId.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Adapter over the fragment's videos list; each row is inflated from
     * custom_list_view_watch_video_list.
     */
    public class WatchVideoListAdapter extends RecyclerView.Adapter<WatchVideoListAdapter.ViewHolder> {

        private List<String> users = new ArrayList<>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textViewVideoName;
            public TextView textViewVideoLength;
            public ImageView imageViewVideo;

            public ViewHolder(View view) {
                super(view);
                textViewVideoName = view.findViewById(R.id.textViewVideoName);
                textViewVideoLength = view.findViewById(R.id.textViewVideoLength);
                imageViewVideo = view.findViewById(R.id.imageViewVideo);
            }
        }

        @Override
        public WatchVideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_list_view_watch_video_list, parent, false);
            return new WatchVideoListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final Video video = videos.get(position);
            // A null element, which Gson produces for a JSON null in the array, is not bound.
            if (video == null) {
                return;
            }

            holder.textViewVideoName.setText(video.getVideoName());
            holder.textViewVideoLength.setText(video.getVideoLength());

            File videoCacheFile = videoCacheFile(video.getYoutubeVideoId());
            // The tag records which video this ImageView now shows; DownloadImage compares against
            // it before applying its bitmap.
            holder.imageViewVideo.setTag(video.getYoutubeVideoId());

            // On a cache hit the file is decoded synchronously on the main thread.
            if (videoCacheFile != null && videoCacheFile.exists()) {
                String videoCacheFilePath = videoCacheFile.getAbsolutePath();
                LogD.log("videoCacheFilePath=" + videoCacheFilePath);
                holder.imageViewVideo.setImageBitmap(BitmapFactory.decodeFile(videoCacheFilePath));
            } else {
                // Cleared first so a recycled row does not show the previous video's thumbnail
                // while the download runs.
                holder.imageViewVideo.setImageBitmap(null);
                new DownloadImage(video.getYoutubeVideoId(), holder.imageViewVideo, video.getVideoImageURL()).execute();
            }

            // The listener captures this bind's video and hands it to PlayVideoActivity through
            // globalData.currentVideo.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogD.log("clicked position : " + position);

                    globalData.currentVideo = video;

                    Intent intent = new Intent(mainActivity, PlayVideoActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }
}

/*
 * Looks up a video from a pasted URL and lets the user add it to a shared list on the server.
 * Search takes the video id out of the URL and runs a background task that fills the fragment's
 * single Video object and downloads its thumbnail and channel image, then shows them. Add checks
 * that object for an id and for duplicates, posts it as encoded JSON, and on success appends it to
 * the saved list, writes both images to app storage, saves local data and closes. Both buttons are
 * disabled during a search so Add cannot read the Video while it is still being filled.
 */
package com.welralin.videopi.controller.share_video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.welralin.videopi.MainActivity;
import com.welralin.videopi.R;
import com.welralin.videopi.controller.BaseDialogFragment;
import com.welralin.videopi.library.LogD;
import com.welralin.videopi.library.MyEncryption;
import com.welralin.videopi.library.MyUtils;
import com.welralin.videopi.library.YoutubeParser;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.Video;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SearchVideoListFragment extends BaseDialogFragment {
    private MainActivity mainActivity;
    private GlobalData globalData;
    private View view;

    private EditText editTextURL;
    private ImageView imageViewVideo, imageViewUser;
    private TextView textViewVideoName, textViewVideoLength, textViewYoutubeUserId, textViewPublishedDate, textViewGold;
    private ProgressBar progressBarLoading, progressBarAddVideo;
    private Button buttonSearch, buttonAdd;

    private User user;
    private Gson gson = new Gson();
    /**
     * The one Video both flows share: search writes the id and details into it, and add sends that
     * same object and stores it in the saved list.
     */
    private Video video = new Video();
    /**
     * Written by YoutubeSearch on its worker thread and read later by onPostExecute and by the
     * save methods; either one stays null if its download fails.
     */
    private Bitmap videoImage, userImage;
    private boolean videoFound;
    private Bitmap defaultVideoImage, defaultUserImage;

    public SearchVideoListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_video_list, container, false);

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

    public void init() {
        globalData = GlobalData.getInstance();
        mainActivity = globalData.mainActivity;
        // The saved user supplies the coin count shown here and the user id attached to added
        // videos.
        user = globalData.saveData.getUser();

        progressBarLoading = view.findViewById(R.id.progressBarLoading);
        progressBarAddVideo = view.findViewById(R.id.progressBarAddVideo);

        imageViewVideo = view.findViewById(R.id.imageViewVideo);
        imageViewUser = view.findViewById(R.id.imageViewUser);
        editTextURL = view.findViewById(R.id.editTextURL);
        textViewVideoName = view.findViewById(R.id.textViewVideoName);
        textViewVideoLength = view.findViewById(R.id.textViewVideoLength);
        textViewYoutubeUserId = view.findViewById(R.id.textViewYoutubeUserId);
        textViewPublishedDate = view.findViewById(R.id.textViewPublichedDate);
        textViewGold = view.findViewById(R.id.textViewGold);

        progressBarLoading.setVisibility(View.INVISIBLE);
        progressBarAddVideo.setVisibility(View.INVISIBLE);

        // Decoded once so each new search can reset the image views without decoding again.
        defaultUserImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_black_24dp);
        defaultVideoImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ondemand_video_black_96dp);
        textViewGold.setText(Integer.toString(user.getCoin()));

        initVideoImageView();
        initButtonCallBack();
    }

    private void initButtonCallBack() {
        Button buttonBack = view.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //Add Button
        buttonAdd = view.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonAddClicked();
            }
        });

        //Search Button
        buttonSearch = view.findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Disable button
                buttonSearch.setEnabled(false);
                // Add waits for the search, which fills the same video in the background
                buttonAdd.setEnabled(false);
                //Hide keyboard
                InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The fragment's root view supplies the window token, because the click parameter
                // named view shadows the field.
                imm.hideSoftInputFromWindow(SearchVideoListFragment.this.view.getWindowToken(), 0);

                onButtonSearchClicked();
            }
        });
    }

    private void onButtonSearchClicked() {
        //Reset views
        imageViewVideo.setImageBitmap(defaultVideoImage);
        imageViewUser.setImageBitmap(defaultUserImage);

        textViewPublishedDate.setText("-");
        textViewVideoLength.setText("-");
        textViewVideoName.setText("-");
        textViewYoutubeUserId.setText("-");

        String enteredURL = editTextURL.getText().toString().trim();
        String youtubeVideoId = YoutubeParser.getYoutubeVideoIdFromURL(enteredURL);

        LogD.log("enteredURL=" + enteredURL);
        LogD.log("Youtube Video Id : " + youtubeVideoId);

        progressBarLoading.setVisibility(View.VISIBLE);

        // Guards the fields below against a null video before the id is written into it.
        if(video == null) {
            video = new Video();
        }

        video.setYoutubeVideoId(youtubeVideoId);

        // A new task is created for each search because an AsyncTask can run only once;
        // onPostExecute turns both buttons back on.
        YoutubeSearch youtubeSearch = new YoutubeSearch(video);
        youtubeSearch.execute();
    }

    private void initVideoImageView() {
        view.post(new Runnable() {
            @Override
            public void run() {
                double viewWidth = view.getWidth();
                // This gives a 16:9 height; for example, a width of 1080 gives 607.5, truncated to
                // 607.
                double imageViewTempHeight = viewWidth / 16.0 * 9.0;
                int imageViewHeight = (int) imageViewTempHeight;

                imageViewVideo.setMinimumHeight(imageViewHeight);
                imageViewVideo.setMaxHeight(imageViewHeight);
                imageViewVideo.invalidate();
            }
        });
    }

    private void initWebView(final WebView myWebView) {
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowContentAccess(true);
        // Also posted after layout, so the height can be taken from the measured width at 16:9;
        // only a minimum height is set.
        myWebView.getSettings().setAppCacheEnabled(true);

        view.post(new Runnable() {
            @Override
            public void run() {
                double webViewWidth = view.getWidth();
                double webViewHeight = webViewWidth / 16.0 * 9.0;

                LogD.log("webViewWidth:" + webViewWidth);
                LogD.log("webViewHeight:" + webViewHeight);

                int height = (int) webViewHeight;
                myWebView.setMinimumHeight(height);
            }
        });
    }

    private void onButtonAddClicked() {
        //Cancel Adding if video not found.
        if(video.getYoutubeVideoId().isEmpty()) {
            Toast.makeText(mainActivity, "Video not found.", Toast.LENGTH_LONG).show();
            return;
        }

        //Cancel Adding if video already added
        for(Video currentVideo : globalData.saveData.getVideos()) {
            if(currentVideo.getYoutubeVideoId().equalsIgnoreCase(video.getYoutubeVideoId())) {
                Toast.makeText(mainActivity, "Video already added before", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The button is swapped for a progress bar while the request is in flight, so it cannot be
        // sent twice.
        progressBarAddVideo.setVisibility(View.VISIBLE);
        buttonAdd.setVisibility(View.INVISIBLE);

        // These fields are set before serialization, so the server receives the owner, the
        // creation time and the viewing settings.
        video.setUserId(user.getUserId());
        video.setSharing(true);
        video.setCreatedAt(System.currentTimeMillis());
        video.setTotalTimePerView(1);
        video.setViewLimit(VideoDetailFragment.UNLIMITED_VIEW_LIMIT);

        String url = globalData.serverUrl + "/watch4watch/add-video";

        try {
            // The request body is the video's JSON run through MyEncryption.encode, sent as UTF-8
            // plain text.
            final String requestBody = MyEncryption.encode(gson.toJson(video));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogD.log("VOLLEY : Successful responce = " + response);

                            //Save video list to local data

                            globalData.saveData.getVideos().add(video);
                            progressBarAddVideo.setVisibility(View.INVISIBLE);
                            buttonAdd.setVisibility(View.VISIBLE);

                            //Save images
                            saveUserBitmap(userImage);
                            saveVideoBitmap(videoImage);

                            //Save Local Data
                            mainActivity.saveLocalData();

                            dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());

                    // After an error nothing is saved and the Add button comes back, so the same
                    // video can be sent again.
                    Toast.makeText(mainActivity, "Connection Error!", Toast.LENGTH_LONG).show();

                    progressBarAddVideo.setVisibility(View.INVISIBLE);
                    buttonAdd.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "text/plain";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            // Volley delivers the listeners above on the main thread, which is why they can touch
            // views directly.
            globalData.androidHttpUtils.queue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveVideoBitmap(Bitmap bmp) {
        if(bmp == null) {
            return;
        }

        try {
            // The file goes to the app's private files directory as video_<id>.jpg at JPEG quality
            // 90; an existing file with that name is overwritten.
            String path = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "video_" + video.getYoutubeVideoId() + ".jpg";
            OutputStream outStream = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            LogD.log("Error : " + e.getMessage());
        }
    }

    public void saveUserBitmap(Bitmap bmp) {
        if(bmp == null) {
            return;
        }

        try {
            // The name joins the video id and the channel id, for example
            // user_<videoId>_<channelId>.jpg.
            String path = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "user_" + video.getYoutubeVideoId() + "_" +  video.getYoutubeChannelId() + ".jpg";
            OutputStream outStream = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            LogD.log("Error : " + e.getMessage());
        }
    }

    class YoutubeSearch extends AsyncTask {
        Video youtubeVideo;

        /**
         * The id is read from the video when the task is constructed; the channel id is filled in
         * only after the detail lookup.
         */
        String youtubeVideoId = "";
        String youtubeChannelId = "";

        public YoutubeSearch(Video youtubeVideo) {
            this.youtubeVideo = youtubeVideo;
            youtubeVideoId = youtubeVideo.getYoutubeVideoId();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            //1. Video Info
            String youtubeSearchURL = YoutubeParser.getYoutubeSearchURLByVideoId(youtubeVideoId);
            // The detail lookup writes into the fragment's video field, which is the same object
            // passed to this task's constructor.
            YoutubeParser.youtubeSearchDetail(youtubeSearchURL, video);
            youtubeChannelId = video.getYoutubeChannelId();

            //2. User Image
            String youtubeChannelURL = YoutubeParser.getYoutubeChannelURLByChannelId(youtubeChannelId);
            String userImageURL = YoutubeParser.getUserImageUrl(youtubeChannelURL);

            LogD.log("youtubeSearchURL=" + youtubeSearchURL);
            LogD.log("youtubeChannelURL=" + youtubeChannelURL);
            LogD.log("userImageURL=" + userImageURL);

            youtubeVideo.setAuthorImageURL(userImageURL);

            //3. Download Videoinfo & User Info
            videoImage = MyUtils.downloadImage(youtubeVideo.getVideoImageURL());
            userImage = MyUtils.downloadImage(userImageURL);

            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            try {
                // Both buttons come back on even when the lookup failed; the empty-id check in
                // onButtonAddClicked then blocks the add.
                buttonSearch.setEnabled(true);
                buttonAdd.setEnabled(true);

                // A failed download leaves the default image that was set before the search.
                if(videoImage != null) {
                    imageViewVideo.setImageBitmap(videoImage);
                }

                if(userImage != null) {
                    imageViewUser.setImageBitmap(userImage);
                }

                textViewVideoName.setText(youtubeVideo.getVideoName());
                textViewVideoLength.setText(youtubeVideo.getVideoLength());
                textViewYoutubeUserId.setText(youtubeVideo.getYoutubeUserId());
                textViewPublishedDate.setText(youtubeVideo.getVideoInfo());

                progressBarLoading.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                LogD.log("YoutubeSearch Error : " + e.getMessage());
            }
        }
    }
}

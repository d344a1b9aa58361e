/*
 * Shows the signed-in user's shared videos as a list and keeps it current. When the view is
 * inflated, init takes the activity, user and video list from the GlobalData singleton, wires the
 * add button and the list adapter, then posts a Volley request whose response replaces the
 * contents of that video list and redraws the rows. The inner adapter reads the fragment's videos
 * field on every call, so any code that changes that list must follow up with
 * notifyDataSetChanged. Tapping a row or the add button opens a dialog, and each dialog's dismiss
 * callback redraws the list; the add dialog also has the activity save local data.
 */
package com.welralin.videopi.controller.share_video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.Video;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class VideoListFragment extends Fragment
{
    private View view;
    VideoListAdapter videoListAdapter;
    private MainActivity mainActivity;
    private User user;
    /**
     * Supplies both the row count and each row's data to the adapter; getUserVideo refills it in
     * place.
     */
    private List<Video> videos;
    ListView listViewVideoList;
    private GlobalData globalData;

    private Gson gson = new Gson();

    public static VideoListFragment newInstance()
    {
        return new VideoListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must be inflated before init runs, since every findViewById in init and
        // initFloatingButton goes through this view.
        view = inflater.inflate(R.layout.fragment_video_list, container, false);

        LogD.log("VideoListFragment : onCreateView()");

        init();
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Order matters: videos must be set before the adapter is attached, because setAdapter makes
     * the ListView ask getCount, which reads videos; the server fetch comes last so its response
     * has an adapter to notify.
     */
    public void init()
    {
        globalData = GlobalData.getInstance();

        mainActivity = globalData.mainActivity;
        user = globalData.saveData.getUser();
        videos = globalData.saveData.getVideos();

        initFloatingButton();
        mainActivity.updateUserCoin();

        videoListAdapter = new VideoListAdapter(mainActivity);
        listViewVideoList = view.findViewById(R.id.listViewVideoList);
        listViewVideoList.setAdapter(videoListAdapter);

        // Get user video
        getUserVideo();
    }





    private void initFloatingButton()
    {
        // The add button opens SearchVideoListFragment; when that dialog closes, the rows are
        // redrawn from the list's current contents and MainActivity.saveLocalData runs.
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LogD.log("Floating button clicked");

                SearchVideoListFragment searchVideoListFragment  = new SearchVideoListFragment();

                searchVideoListFragment.setOnDismissListener(new BaseDialogFragment.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        videoListAdapter.notifyDataSetChanged();
                        mainActivity.saveLocalData();
                    }
                });
                searchVideoListFragment.show(getFragmentManager(),"SearchVideoListFragment");
            }
        });
    }



    /**
     * Adapter over the outer fragment's videos list; getItemId is just the position, and getView
     * reads row data straight from videos by position.
     */
    class VideoListAdapter extends BaseAdapter
    {
        private LayoutInflater layoutInflater;
        private Context context;

        public VideoListAdapter(Context context)
        {
            this.context = context;
            layoutInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return videos.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // ListView hands back old rows for reuse; only a null convertView is inflated fresh,
            // and every widget below is reset each time so a reused row never keeps another
            // video's name, status, image or click target.
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.custom_list_view_video_list, null);
            }

            // Get item
            final Video video = videos.get(position);

            // Set thumbnail
            final Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + File.separator +"video_" + video.getYoutubeVideoId() + ".jpg");

            // The thumbnail is read from the app's private files directory as
            // video_<youtubeVideoId>.jpg, e.g. id abc gives video_abc.jpg; when that file is
            // missing or unreadable BitmapFactory returns null and the image view is cleared.
            ImageView imageViewVideo = convertView.findViewById(R.id.imageViewVideo);
            imageViewVideo.setImageBitmap(bitmap);

            // Set object
            TextView textViewVideoName = convertView.findViewById(R.id.textViewVideoName);
            TextView textViewTotalView = convertView.findViewById(R.id.textViewTotalView);
            TextView textViewStatus = convertView.findViewById(R.id.textViewStatus);
            Button buttonClicked = convertView.findViewById(R.id.buttonClicked);

            textViewVideoName.setText(video.getVideoName());

            // Total view. An unlimited video shows only its counter. Any other limit shows counter
            // and limit, e.g. 12 views of 100 read "View : 12/100".
            if (video.getViewLimit() == VideoDetailFragment.UNLIMITED_VIEW_LIMIT)
            {
                textViewTotalView.setText("View : " + Long.toString(video.getViewCounter()));
            }
            else
            {
                textViewTotalView.setText("View : " + Long.toString(video.getViewCounter()) + "/" + video.getViewLimit());
            }


            // Sharing status
            if (video.isSharing())
            {
                textViewStatus.setText("Sharing");
                textViewStatus.setTextColor(Color.parseColor("#aefc9e"));
            }
            else
            {
                textViewStatus.setText("Stop Sharing");
                textViewStatus.setTextColor(Color.parseColor("#ffa2a2"));
            }

            // Add listener
            buttonClicked.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is final so the anonymous listener captures it; the video is looked
                    // up again in videos at click time.
                    onItemClicked(position);
                }
            });

            // Delete progress bar
            ProgressBar progressBarDelete = convertView.findViewById(R.id.progressBarDelete);
            // Hidden on every bind, so a reused row never shows a spinner left over from another
            // item.
            progressBarDelete.setVisibility(View.INVISIBLE);

            return convertView;
        }
    }



    private void onItemClicked(int position)
    {
        // Opens the detail dialog for the video at this position; its dismiss callback only
        // redraws the rows and, unlike the add dialog, does not save local data.
        Video video = videos.get(position);
        VideoDetailFragment videoDetailFragment  = VideoDetailFragment.newInstance(video);

        videoDetailFragment.setOnDismissListener(new BaseDialogFragment.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                videoListAdapter.notifyDataSetChanged();
            }
        });

        videoDetailFragment.show(getFragmentManager(),"VideoDetailFragment");
    }


    // Get User video
    private void getUserVideo()
    {
        // Asks the server for this user's videos: the user id, run through MyEncryption.encode, is
        // posted as a plain-text UTF-8 body, and the success callback swaps the result into
        // videos.
        String url = globalData.serverUrl + "/watch4watch/get-user-video";

        String userId = globalData.saveData.getUser().getUserId();
        final String requestBody;
        try
        {
            // Encoding runs before the request is built; any exception from it or from building
            // the request lands in the outer catch and no request is sent.
            requestBody = MyEncryption.encode(userId);
            System.out.println("requestBody=" + requestBody);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                                LogD.log("getUserVideo() VOLLEY : Successful responce : ");
                                LogD.log(response);

                                // An empty response leaves the current list and rows untouched.
                                // The JSON is parsed before clear, so a parse exception reaches
                                // the catch below with the old list still intact.
                                if(!response.isEmpty())
                                {
                                    Video[] userVideos = gson.fromJson(response, Video[].class);
                                    // Replaces the contents wholesale: e.g. 3 local videos and a
                                    // response holding 2 leaves exactly those 2.
                                    videos.clear();

                                    for (Video userVideo : userVideos)
                                    {
                                        videos.add(userVideo);
                                    }

                                    videoListAdapter.notifyDataSetChanged();
                                }
                        }
                        catch (Exception ex)
                        {
                            LogD.log("Error : " + ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                            // Failures are only logged; the list keeps whatever it showed before.
                            LogD.log("Volley , Error Message");
                            LogD.log(error.toString());
                    }
                }
            )
            {
                @Override
                public byte[] getBody() throws AuthFailureError
                {
                    try
                    {
                        // Volley calls this for the POST payload; the encoded user id is sent as
                        // UTF-8 bytes to match the text/plain content type declared below.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType()
                {
                    return "text/plain";
                }

            };

            // Queued on the shared Volley queue, so the call returns at once; Volley delivers the
            // listener callbacks on the main thread, where touching the adapter is allowed.
            globalData.androidHttpUtils.queue.add(stringRequest);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Case-insensitive match of channelId against each video's YouTube channel id; returns true at
     * the first hit and false for an empty list.
     */
    private boolean isYoutubeChannelIdExist(String channelId, List<Video> videos)
    {
        for(Video video : videos)
        {
            if(video.getYoutubeChannelId().equalsIgnoreCase(channelId))
                return true;
        }

        return false;
    }
}

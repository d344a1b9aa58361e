/*
 * Shows one shared video's stored details in a full-screen dialog, where the user can change its
 * view limit, sharing flag and minutes per view, save them to the server, or delete the video.
 * newInstance supplies the video. onCreateView inflates the layout and runs init, which reads the
 * shared GlobalData, fills the views and wires the buttons and switches. It then loads the stored
 * values into two text fields whose watchers keep viewLimit, the unlimited switch and the per-view
 * minutes in step. Save and delete both send the video as encoded JSON in a Volley POST to the
 * server URL from GlobalData, and a reply of 1 closes the dialog.
 */
package com.welralin.videopi.controller.share_video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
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
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.Video;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class VideoDetailFragment extends BaseDialogFragment {

    /**
     * Root of the inflated layout; init and initButtonCallBack look up every child view through
     * it, so it must be set before init runs.
     */
    private View view;

    private GlobalData globalData;
    private MainActivity mainActivity;

    private User user;
    private List<Video> videos;
    private Video video;
    private Switch switchSharing;
    private Switch switchUnlimited;
    private TextView textViewUnlimited;
    private EditText editTextViewLimit;
    /**
     * Latest number parsed from the view limit field by its watcher; the save handler reads it
     * when the unlimited switch is off. It keeps its last value when the field holds text that
     * does not parse.
     */
    private long viewLimit;
    private EditText editTextTotalTimePerView;

    private ProgressBar progressBarDelete;
    /**
     * Upper bound for the minutes-per-view field, worked out from the video length in init; it
     * stays at 1 when the length has no colon or does not parse.
     */
    private int videoLengthInMinute = 1;
    // To convert our object to a json string
    private Gson gson = new Gson();
    /**
     * Lets the anonymous Volley listeners dismiss the dialog, since inside them this refers to the
     * listener, not the fragment.
     */
    private VideoDetailFragment videoDetailFragment = this;
    /**
     * Sentinel view limit that the save handler stores, and init checks for, to mean the view
     * count has no limit.
     */
    static final long UNLIMITED_VIEW_LIMIT = 999999999;

    /**
     * The video is stored in a field, and init() reads it right away, so the fragment has to be
     * created through this method. It also goes into the arguments as JSON, which the system keeps
     * when it recreates the fragment with the empty constructor.
     */
    public static VideoDetailFragment newInstance(Video video) {
        VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
        videoDetailFragment.video = video;
        Bundle arguments = new Bundle();
        arguments.putString("video", new Gson().toJson(video));
        videoDetailFragment.setArguments(arguments);
        return videoDetailFragment;
    }

    public VideoDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MenuDialogAppTheme);
        // Sizes the host activity's window, not the dialog's own window, to fill the screen.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_video_detail, container, false);
        init();
        return view;
    }

    public void init() {
        // Everything below depends on the shared GlobalData: the activity for file paths and
        // toasts, the saved user, and the saved video list that a delete edits.
        globalData = GlobalData.getInstance();
        mainActivity = globalData.mainActivity;
        user = globalData.saveData.getUser();
        videos = globalData.saveData.getVideos();
        if(video == null) {
            // Recreated by the system: the video comes back from the arguments, as the saved
            // list's own object when the list still holds it.
            video = gson.fromJson(getArguments().getString("video"), Video.class);
            // Matching is by YouTube video id; if several entries match, the last one wins.
            for(Video savedVideo : videos) {
                if(savedVideo.getYoutubeVideoId().equals(video.getYoutubeVideoId())) video = savedVideo;
            }
        }

        ImageView imageViewVideo = view.findViewById(R.id.imageViewVideo);
        ImageView imageViewUser = view.findViewById(R.id.imageViewUser);

        TextView textViewVideoName = view.findViewById(R.id.textViewVideoName);
        TextView textViewVideoLength = view.findViewById(R.id.textViewVideoLength);
        TextView textViewYoutubeUserId = view.findViewById(R.id.textViewYoutubeUserId);
        TextView textViewPublishedDate = view.findViewById(R.id.textViewPublichedDate);
        TextView textViewTotalView = view.findViewById(R.id.textViewTotalView);
        textViewUnlimited = view.findViewById(R.id.textViewUnlimited);
        editTextViewLimit = view.findViewById(R.id.editTextViewLimit);
        editTextTotalTimePerView = view.findViewById(R.id.editTextTotalTimePerView);
        // Must be worked out before the total-time text is set at the end of init, because that
        // watcher caps the field at this value. For example, a length of "4:30" gives 4.
        videoLengthInMinute  = getMinuteFromYoutubeTime(video.getVideoLength());

        // Both watchers are attached before initButtonCallBack assigns switchUnlimited. This works
        // only because no text is set in either field until after that call.
        editTextViewLimit.addTextChangedListener(editTextViewLimitWatcher);
        editTextTotalTimePerView.addTextChangedListener(editTextTotalTimePerViewWatcher);

        progressBarDelete = view.findViewById(R.id.progressBarDelete);
        progressBarDelete.setVisibility(View.INVISIBLE);

        // Load Bitmap
        String path = mainActivity.getFilesDir().getAbsolutePath() + File.separator;
        String videoFileName = "video_"+video.getYoutubeVideoId()+".jpg";
        String userFileName = "user_"+video.getYoutubeVideoId()+"_"+video.getYoutubeChannelId()+".jpg";

        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // image view empty instead of failing.
        imageViewVideo.setImageBitmap(BitmapFactory.decodeFile(path+videoFileName));
        imageViewUser.setImageBitmap(BitmapFactory.decodeFile(path+userFileName));

        textViewVideoName.setText(video.getVideoName());
        textViewVideoLength.setText(video.getVideoLength());
        textViewYoutubeUserId.setText(video.getYoutubeUserId());
        textViewPublishedDate.setText(video.getVideoInfo());
        textViewTotalView.setText( Long.toString( video.getViewCounter() ) );

        initButtonCallBack();

        // UNLIMITED_VIEW_LIMIT is the sentinel stored for an unlimited view count. Any other stored
        // limit is written into the field, which through the watcher also sets viewLimit.
        if(video.getViewLimit() != UNLIMITED_VIEW_LIMIT) {
            editTextViewLimit.setText(Long.toString( video.getViewLimit() ) );
            switchUnlimited.setChecked(false);
        } else {
            switchUnlimited.setChecked(true);
        }

        // setChecked fires the switch listener only when the state actually changes, so the colour
        // is refreshed here explicitly to match whatever state the switch ended in.
        updateSwitchUnlimitedColor();
        // Setting this text runs the total-time watcher, so a stored value above the video length
        // shows as the length. For example, a stored 10 on a "4:30" video shows 4.
        editTextTotalTimePerView.setText(Integer.toString(video.getTotalTimePerView()));
    }

    /**
     * Keeps viewLimit and the unlimited switch in step with the typed limit. Empty text, zero or a
     * negative number turns the switch on; any positive number stores the value and turns the
     * switch off.
     */
    TextWatcher editTextViewLimitWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (!s.toString().isEmpty()) {
                    viewLimit = Long.parseLong(s.toString());
                    if(viewLimit>0) {
                        switchUnlimited.setChecked(false);
                    } else {
                        switchUnlimited.setChecked(true);
                    }
                    updateSwitchUnlimitedColor();
                } else {
                    switchUnlimited.setChecked(true);
                    updateSwitchUnlimitedColor();
                }
            } catch (Exception ex) {
                LogD.log("Error : "+ex.getMessage());
            }
        }
    };

    /**
     * Turns a colon-separated length into whole minutes and drops the seconds. "3:45" gives 3,
     * "1:02:30" gives 1*60+2 = 62, a value with no colon gives 1, and any part that fails to parse
     * also gives 1.
     */
    private int getMinuteFromYoutubeTime( String text ) {
        int count = countChar(text, ':');

        if(count == 0) {
            return 1;
        } else if(count==1) {
            String[] aText = text.split(":");
            try {
                return Integer.parseInt(aText[0]);
            } catch(Exception ex) {
                LogD.log("getMinuteFromYoutubeTime() Error : "+ex.getMessage());
                return 1;
            }
        } else {
            String[] aText = text.split(":");
            try {
                int hour = Integer.parseInt(aText[0]);
                int minute = Integer.parseInt(aText[1]);
                return (hour*60) + minute;
            } catch(Exception ex) {
                LogD.log("Error : "+ex.getMessage());
                return 1;
            }
        }
    }

    /**
     * Plain linear scan. The Character argument is unboxed for each comparison against the char at
     * that position.
     */
    private int countChar( String text, Character target){
        int count =0;
        for (int i =0; i < text.length() ; i++){
            if( text.charAt(i) == target ){
                count++;
            }
        }
        return count;
    }

    /**
     * Looks up and wires the back, save and delete buttons and both switches, then puts each
     * switch in its starting state from the video. init calls it before it loads the stored limit
     * into the text field.
     */
    private void initButtonCallBack() {

        //////////////////////////////////////////////////////////////////////////////////////////////
        Button buttonBack = view.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////////
        Button buttonSave = view.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSaveClicked();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////////
        Button buttonDelete = view.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment's current video and views explicitly, so the confirm and
                // delete code works with the same objects the listener captured.
                onButtonDeleteClicked(video, buttonDelete, progressBarDelete);
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////////
        switchSharing = view.findViewById(R.id.switchSharing);
        switchSharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogD.log("switchSharing="+isChecked);
                updateSwitchSharingColor();
            }
        });
        switchSharing.setChecked(video.isSharing());
        // Called after setChecked because the listener does not fire when the stored state already
        // equals the switch's current state.
        updateSwitchSharingColor();

        //////////////////////////////////////////////////////////////////////////////////////////////
        switchUnlimited = view.findViewById(R.id.switchUnlimited);
        switchUnlimited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchUnlimitedColor();
            }
        });
        // An unlimited video starts with an empty limit field. Through the watcher, that empty
        // text also keeps the unlimited switch on.
        if(video.getViewLimit() == UNLIMITED_VIEW_LIMIT) {
            switchUnlimited.setChecked(true);
            editTextViewLimit.setText("");
        } else {
            switchUnlimited.setChecked(false);
            // Setting this text runs the limit watcher, which may flip the switch again. The
            // stored limit written later in init then decides the final state.
            editTextViewLimit.setText(Long.toString(viewLimit));
        }
    }

    /**
     * Green text when sharing is on, grey when it is off; the switch state is read at call time.
     */
    private void updateSwitchSharingColor() {
        if(switchSharing.isChecked()) {
            switchSharing.setTextColor(Color.parseColor("#aefc9e"));
        } else {
            switchSharing.setTextColor(Color.parseColor("#555555"));
        }
    }

    private void updateSwitchUnlimitedColor() {
        if(switchUnlimited.isChecked()) {
            textViewUnlimited.setTextColor(Color.parseColor("#EEEEEE"));
        } else {
            textViewUnlimited.setTextColor(Color.parseColor("#555555"));
        }
    }

    /**
     * Caps the per-view minutes at the video length. When it rewrites the text, this watcher runs
     * again on the capped value; that value is not greater than the cap, so the second pass stops.
     */
    TextWatcher editTextTotalTimePerViewWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            String text  =s.toString();
            try {
                if( Integer.parseInt(text) > videoLengthInMinute) {
                    editTextTotalTimePerView.setText(Integer.toString(videoLengthInMinute));
                }
            } catch(Exception ex) {
                LogD.log("Error : "+ex.getMessage());
            }
        }
    };

    /**
     * Copies the dialog's settings into the shared video object before sending it, so the local
     * copy changes even if the server rejects the save.
     */
    private void onButtonSaveClicked() {
        if(switchUnlimited.isChecked()) {
            video.setViewLimit(UNLIMITED_VIEW_LIMIT);
        } else {
            // A limit can't be saved below the views already counted. For example, a typed limit
            // of 50 on a video with 120 views is saved as 120.
            if(viewLimit < video.getViewCounter()) {
                viewLimit = video.getViewCounter();
            }
            video.setViewLimit(viewLimit);
        }
        video.setSharing(switchSharing.isChecked());

        String url = globalData.serverUrl + "/watch4watch/update-video-detail";
        globalData.saveData.getUser().getUserId();

        // Get total time per view
        String text = editTextTotalTimePerView.getText().toString();
        // Empty, non-numeric, zero or negative input is saved as 1 minute.
        int totalTimePerView = 1;
        try {
            totalTimePerView = Integer.parseInt(text);
            if(totalTimePerView<=0) totalTimePerView = 1;
        } catch(Exception ex) {
            LogD.log("Error : "+ex.getMessage());
        }
        video.setTotalTimePerView(totalTimePerView);

        try {
            // Convert object to an encrypted Json String
            final String requestBody = MyEncryption.encode(gson.toJson(video));
            System.out.println("requestBody="+requestBody);

            // Volley calls these listeners on the main thread, so they can show toasts and dismiss
            // the dialog directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        LogD.log("getUserDetail() VOLLEY : Successful responce : ");
                        LogD.log(response);
                        // Only the body "1", ignoring case, counts as a successful save and closes
                        // the dialog. On a network error the dialog stays open with a message.
                        if(response.equalsIgnoreCase("1")) {
                            videoDetailFragment.dismiss();
                        } else {
                            Toast.makeText(mainActivity, "Save failure, server error!", Toast.LENGTH_SHORT).show();
                        }
                    } catch(Exception ex) {
                        LogD.log("Error : "+ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                    Toast.makeText(mainActivity, "Save failure, connection error!", Toast.LENGTH_SHORT).show();
                }
            }){
                    @Override
                    public String getBodyContentType() {
                        return "text/plain";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // Converts the encoded body to UTF-8 bytes; a null body sends no
                            // content.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };

            // Start Web request using queue
            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first; only the Ok button goes on to the server call, and Cancel just
     * closes the prompt.
     */
    private void onButtonDeleteClicked(final Video video, final Button buttonDelete, final ProgressBar progressBarDelete) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure you want to delete this sharing video : "+video.getVideoName())
                .setTitle("Delete Video");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteVideoFromServer(video, buttonDelete, progressBarDelete);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the same encoded video JSON as the save path, but to the delete endpoint. On a reply
     * of 1 it drops the video from the saved list, deletes its two cached thumbnails and closes
     * the dialog.
     */
    private void deleteVideoFromServer(final Video video, final Button buttonDelete, final ProgressBar progressBarDelete) {
        String url = globalData.serverUrl + "/watch4watch/delete-video";

        try {
            // Hides the delete button while the request is pending so it can't be tapped again,
            // and shows the progress bar in its place.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonDelete.setVisibility(View.INVISIBLE);
                    progressBarDelete.setVisibility(View.VISIBLE);
                }
            });
        } catch(Exception ex) {
            LogD.log("deleteVideoFromServer() Error : "+ex.getMessage());
        }

        try {
            // Convert object to an encrypted Json String
            final String requestBody = MyEncryption.encode(gson.toJson(video));
            System.out.println("requestBody="+requestBody);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        LogD.log("VOLLEY : Successful responce : ");
                        LogD.log(response);

                        // A reply that is not a number throws here and is only logged, with no
                        // toast; the button is still restored below.
                        if(Integer.parseInt(response) == 1) {
                            // Removes the entry from the shared saved list that init read from
                            // GlobalData, so other screens using that list no longer see it.
                            videos.remove(video);
                            File file = new File(mainActivity.getFilesDir().getAbsoluteFile() + File.separator+"video_"+ video.getYoutubeVideoId()+".jpg");
                            if(file.exists()) {
                                file.delete();
                                LogD.log("Delete Image File : "+file.getName());
                            }
                            file = new File(mainActivity.getFilesDir().getAbsoluteFile() + File.separator+"user_"+ video.getYoutubeVideoId()+"_"+video.getYoutubeChannelId()+".jpg");
                            if(file.exists()) {
                                file.delete();
                                LogD.log("Delete User File : "+file.getName());
                            }
                            // Close the dialog
                            videoDetailFragment.dismiss();
                        } else {
                            Toast.makeText(mainActivity, "Delete failure!", Toast.LENGTH_LONG).show();
                        }
                    } catch(Exception ex) {
                        LogD.log("onResponse() Error : "+ex.getMessage());
                    }
                    // Runs after both success and failure, so the button and progress bar go back
                    // to their idle state even when the dialog is being dismissed.
                    try {
                        buttonDelete.setVisibility(View.VISIBLE);
                        progressBarDelete.setVisibility(View.INVISIBLE);
                    } catch(Exception ex) {
                        LogD.log("Error : "+ex.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                    // A connection error leaves the video and its files untouched and only
                    // restores the button and shows a message.
                    try {
                        buttonDelete.setVisibility(View.VISIBLE);
                        progressBarDelete.setVisibility(View.INVISIBLE);
                        Toast.makeText(mainActivity, "Delete failure! Connection error.", Toast.LENGTH_LONG).show();
                    } catch(Exception ex) {
                        LogD.log("Error : "+ex.getMessage());
                    }
                }
            }){
                @Override
                public String getBodyContentType() {
                    return "text/plain";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Same body handling as the save request: UTF-8 bytes of the encoded JSON,
                        // or no body when it is null.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            // Start Web request using queue
            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

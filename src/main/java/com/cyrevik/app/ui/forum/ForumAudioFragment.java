/*
 * Lists background audio tracks grouped by category in an expandable list, with a fixed header row
 * for choosing no audio, and plays a track when its row is tapped. onActivityCreated builds the
 * list, starts an asynchronous fetch that fills categories and audioLists side by side, and then
 * wires the click listeners. selectedGroup and selectedChild record the current pick, and the
 * hosting activity reads them directly; -1 means none. One MediaPlayer is reused for every
 * preview. Each tap stops and resets it before setting a new source, pausing or hiding stops it,
 * and destroying the view releases it.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.AudioListAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.ForumAudio;
import com.cyrevik.app.listener.AudioSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ForumAudioFragment extends Fragment implements View.OnClickListener, AudioSelectListener {

    private ExpandableListView listView;
    private View headerView;
    private ImageView checkIcon;
    private Context context;

    /**
     * Created with the fragment and released in onDestroyView, where the field is set to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Index of the picked track within audioLists. It is public because ForumAudioListActivity
     * reads it when the user finishes.
     */
    public int selectedChild = -1;
    public int selectedGroup = -1;
    public List<String> categories = new ArrayList<>();
    /**
     * audioLists.get(i) holds the tracks of categories.get(i). The adapter is built with these
     * same list references, and loadAudioList refills them and then calls notifyDataSetChanged.
     */
    public List<List<ForumAudio>> audioLists = new ArrayList<>();
    private AudioListAdapter audioAdapter;

    private void initListView() {
        // getView() is only non-null after onCreateView, which is why this runs from
        // onActivityCreated.
        listView = (ExpandableListView) getView().findViewById(R.id.expandableListView);
        audioAdapter = new AudioListAdapter(context, categories, audioLists);
        headerView = createHeaderView();
        listView.setAdapter(audioAdapter);
        listView.addHeaderView(headerView);
    }

    /**
     * The player must be in its idle state before setDataSource, which callers ensure by calling
     * reset first. Playback starts in the prepared callback. On completion the player is reset and
     * the track's playing flag is cleared so the adapter redraws the row. Errors are printed and
     * not rethrown.
     */
    private void playAudio(String filePath, final ForumAudio audio) {
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    if (audio != null) {
                        audio.setPlaying(false);
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;//展开/收起分组
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Tapping any track removes the check mark from the no-audio header row.
                if (checkIcon.isShown()) {
                    checkIcon.setVisibility(View.GONE);
                }
                audioLists.get(groupPosition).get(childPosition).setChecked(true);
                audioLists.get(groupPosition).get(childPosition).setPlaying(true);
                //选中的和播放的是同一个
                if (selectedChild == childPosition && groupPosition == selectedGroup) {
                    audioLists.get(selectedGroup).get(selectedChild).setChecked(true);
                    audioLists.get(selectedGroup).get(selectedChild).setPlaying(true);
                } else {
                    // For a different track, the previous pick, if there is one, loses both flags
                    // so it is no longer shown as checked or playing.
                    if (selectedChild != -1 && selectedGroup != -1) {
                        audioLists.get(selectedGroup).get(selectedChild).setChecked(false);
                        audioLists.get(selectedGroup).get(selectedChild).setPlaying(false);
                    }
                }
                audioAdapter.notifyDataSetChanged();
                // Stops only when playing, then always resets, which returns the player to idle so
                // playAudio can set a new source.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                playAudio(audioLists.get(groupPosition).get(childPosition).getFilePath(), audioLists.get(groupPosition).get(childPosition));
                // The new pick is stored after preparing starts. Returning true marks the click as
                // handled.
                selectedGroup = groupPosition;
                selectedChild = childPosition;
                return true;
            }
        });
    }

    /**
     * 加载音乐列表
     */
    private void loadAudioList() {
        // Handled asynchronously. On failure only a toast is shown, and the lists keep whatever
        // they held before.
        HttpHelper.get("https://forum.example/xfapi/index.php?act=dynamic&op=get_music_list", new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        Toast.makeText(context,"服务器访问失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The bytes are decoded with the platform default charset.
                        String s = new String(responseBody);
                        JSONObject result = JSON.parseObject(s);
                        // A response whose datas holds an "error" key is treated as a failure, and
                        // the message is read from datas.error.
                        if (!result.getJSONObject("datas").containsKey("error")) {
                            JSONObject data = result.getJSONObject("datas");
                            JSONArray audioCategory = data.getJSONArray("music_list");
                            // Categories and their lists are appended in the same order, so group
                            // index i in both lists refers to the same category. Earlier entries
                            // are cleared, so each reload replaces them.
                            categories.clear();
                            audioLists.clear();
                            for (int i = 0; i < audioCategory.size(); i++) {
                                JSONObject item = audioCategory.getJSONObject(i);
                                categories.add(item.getString("category_name"));
                                JSONArray list = item.getJSONArray("music_list");
                                List<ForumAudio> audios = new ArrayList<>();
                                for (int j = 0; j < list.size(); j++) {
                                    JSONObject audio = list.getJSONObject(j);
                                    ForumAudio forumAudio = new ForumAudio();
                                    forumAudio.setID(audio.getIntValue("id"));
                                    forumAudio.setTitle(audio.getString("music_name"));
                                    forumAudio.setFilePath(audio.getString("music_value"));
                                    // The check mark follows the stored indexes. With
                                    // selectedGroup 1 and selectedChild 2, only the third track of
                                    // the second category is checked.
                                    forumAudio.setChecked(i == selectedGroup && j == selectedChild);
                                    forumAudio.setItemType(3);
                                    audios.add(forumAudio);
                                }
                                audioLists.add(audios);
                            }
                            audioAdapter.notifyDataSetChanged();
                        } else {
                            String msg = result.getJSONObject("datas").getString("error");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Builds the no-audio row from the child row layout and keeps its check icon in checkIcon for
     * the click handlers. listView must already be assigned, because its parent supplies the
     * layout params.
     */
    private View createHeaderView() {
        View lay = LayoutInflater.from(context).inflate(R.layout.item_audio_child, (ViewGroup) listView.getParent(), false);
        checkIcon = (ImageView) lay.findViewById(R.id.ivCheck);
        TextView noneAudio = (TextView) lay.findViewById(R.id.tvTitle);
        noneAudio.setText("无背景音乐");
        View reLayout = lay.findViewById(R.id.reLayout);
        reLayout.setOnClickListener(this);
        return lay;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context must be set before initListView inflates the header. setListeners runs after
        // initListView because it needs listView.
        context = getActivity();
        initListView();
        loadAudioList();
        setListeners();
    }

    @Override
    public void onAudioSelected(int selectedId, boolean isSub) {
        if (isSub) {
            if (selectedChild != 0) {
                selectedChild = selectedChild - selectedId;
            }
        } else {
            if (selectedChild != 0) {
                selectedChild = selectedChild + selectedId;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The no-audio row shows its check, stops any playback, unmarks the current track and
            // sets selectedChild to -1. selectedGroup keeps its value.
            case R.id.reLayout:
                checkIcon.setVisibility(View.VISIBLE);
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                if (selectedGroup != -1 && selectedChild != -1) {
                    audioLists.get(selectedGroup).get(selectedChild).setChecked(false);
                    audioLists.get(selectedGroup).get(selectedChild).setPlaying(false);
                    audioAdapter.notifyDataSetChanged();
                }
                selectedChild = -1;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forum_audio, container, false);
    }

    @Override
    public void onDestroyView() {
        // onPause and onHiddenChanged test the player for null because it is set to null here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops playback and returns the player to idle. Showing the fragment again reloads
        // the list.
        if (hidden) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } else {
            // A reload replaces the categories; the pick keeps its check mark.
            loadAudioList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stops and resets playback so a preview does not keep playing, while the
        // stored pick is kept.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }
}

/*
 * Shows the videos from VideoFetcher in a three-column grid and lets the user pick exactly one to
 * pass to ContentcenterActivity. onCreateView loads the list and gives the same list object to the
 * adapter, so a cell click can index videoList by the holder's position. Each click updates the
 * VideoInfo's selected flag, the selection list and the cell's check box, then posts a message to
 * mhandler, which turns the next button on for what=1 and off otherwise. A video is accepted only
 * if isless and isMP4 both pass. onResume wires next to launch the activity and reset the lists.
 */
package com.bellanex.sdc.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.velreren.fragment.BaseFragment;
import com.velreren.utils.PControler2;
import com.bellanex.sdc.ContentcenterActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.VideoInfo;
import com.bellanex.sdc.util.VideoFetcher;

import java.io.File;
import java.util.ArrayList;

public class VideoChooseFragment extends BaseFragment {
    private RecyclerView card_recycler_view;
    private VideoFetcher videoFetcher;
    /**
     * The same ArrayList the grid adapter reads, so clearing it empties the grid once the adapter
     * is notified.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>(0);
    /**
     * Holds at most one video: the click handler adds only when the list is empty and removes only
     * index 0.
     */
    private ArrayList<VideoInfo> videoseleList = new ArrayList<>(0);

    private Button nextbt;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and handleMessage
     * runs there. what=1 enables nextbt and any other value disables it.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                nextbt.setEnabled(true);
            }else{
                nextbt.setEnabled(false);
            }
        }
    };
    /**
     * Gets the VideoFetcher once per fragment. onCreateView uses it for the list, and the adapter
     * uses it for thumbnails.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoFetcher=VideoFetcher.getInstance(getActivity());
    }

   /**
    * Runs before onResume, which sets its listener on the nextbt found here.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.videochoose_view,container,false);
       // Replaces the empty initial list, so the adapter created below shares the fetcher's list.
       videoList = videoFetcher.getVideodata();
         card_recycler_view=(RecyclerView)view.findViewById(R.id.card_recycler_view);
       nextbt=(Button)view.findViewById(R.id.next);
        card_recycler_view.setHasFixedSize(false);
        card_recycler_view.setLayoutManager(new GridLayoutManager(getActivity(),3));
        card_recycler_view.setAdapter(new RecyviewAdapter(videoList));
        // Rect offsets are in pixels, so each cell gets 6 px on the sides that SpaceItemDecoration
        // fills.
        card_recycler_view.addItemDecoration(new SpaceItemDecoration(6));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    // Set on every resume; each call replaces the previous listener, so one click starts one
    // activity.
    nextbt.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(getActivity(), ContentcenterActivity.class);
            // The first entry is the chosen video; the handler turns next on only after a click
            // has added one.
            intent.putExtra("VIDEO", videoseleList.get(0));
            startActivity(intent);
            // Both lists are emptied after the new activity is started, including the list the
            // adapter shares, so the grid is told and next turns off with nothing selected.
            videoList.clear();
            videoseleList.clear();
            card_recycler_view.getAdapter().notifyDataSetChanged();
            nextbt.setEnabled(false);
        }
    });
    }



    /**
     * Gives every cell a gap of space on the left and right, and gaps above and below that depend
     * on the cell's position.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        private int space;

        public SpaceItemDecoration(int space) {
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left=space;
            outRect.right=space;
            // The bottom gap is left off for the view whose position equals the number of attached
            // children minus one; with 9 attached children that is position 8.
            if (parent.getChildPosition(view) !=parent.getChildCount() - 1){
                outRect.bottom=space;
            }
            // Position 0 gets no top gap; every other position gets space on top.
            if (parent.getChildPosition(view)!=0)
                outRect.top=space;

        }
    }
    /**
     * Binds cells to the list it is given without copying it, so changes made through videoList
     * show here after notifyDataSetChanged.
     */
    class RecyviewAdapter extends RecyclerView.Adapter<RecyviewAdapter.ViewHolder> {

        private ArrayList<VideoInfo> videoInfos;

        public RecyviewAdapter(ArrayList<VideoInfo> videoInfos) {
            this.videoInfos = videoInfos;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With false the RecyclerView attaches the cell itself; the parent is passed so
            // item_video's layout params apply.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, parent, false);
            ViewHolder holder=new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        // A thumbnail is built from the file path every time a cell is bound, including when a
        // recycled cell is reused; the check box shows the video's own selection.
        Bitmap bitmap = videoFetcher.getVideoThumbnail(videoInfos.get(position).getPath());
            holder.imageView.setImageBitmap(bitmap);
            holder.checkBox.setImageResource(videoInfos.get(position).isIsselected() ? R.drawable.check_box : R.drawable.check_box_white);
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty grid.
            return videoInfos == null ? 0 : videoInfos.size();
        }


        /**
         * Holds the thumbnail and check box views and owns the click handling that changes the
         * selection.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
                ImageView imageView;
            ImageView checkBox;
            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.item_grid_image);
                checkBox = (ImageView) itemView.findViewById(R.id.imag_choose);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                // Message.obtain takes a message from the shared pool; each branch
                                // that changes the button state sets what and sends it.
                                Message message= Message.obtain();
                        // With a video already chosen, only a click on that same video changes
                        // anything: it clears the flag, shows the white box and empties the
                        // selection. A click on another cell only shows the hasonevideo toast.
                        if (videoseleList.size()==1){
                            if (videoList.get(getPosition()).isIsselected()){
                                Drawable drawable=getResources().getDrawable(R.drawable.check_box_white);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                checkBox.setImageDrawable(drawable);
                                videoList.get(getPosition()).setIsselected(false);
                                videoseleList.remove(0);
                                message.what=0;
                                mhandler.sendMessage(message);
                            }else{
                                PControler2.makeToast(getActivity(),R.string.hasonevideo,Toast.LENGTH_SHORT);
                            }


                        }else if (videoseleList!=null&&videoseleList.size()==0){
                            // With nothing chosen, size is tested before format, so a large
                            // non-MP4 file shows only the too-big toast; either failure keeps next
                            // off.
                            if (!isless(videoList.get(getPosition()))){
                                PControler2.makeToast(getActivity(), R.string.videoistooBig, Toast.LENGTH_SHORT);
                                message.what=0;
                                mhandler.sendMessage(message);
                            } else if (!isMP4(videoList.get(getPosition()))) {
                                PControler2.makeToast(getActivity(), R.string.videoiscorrect, Toast.LENGTH_SHORT);
                                message.what=0;
                                mhandler.sendMessage(message);
                            }else{
                                // A passing video is flagged, drawn checked and added as the only
                                // selection, and what=1 turns next on.
                                videoList.get(getPosition()).setIsselected(true);
                                Drawable drawable=getResources().getDrawable(R.drawable.check_box);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                checkBox.setImageDrawable(drawable);
                                videoseleList.add(videoList.get(getPosition()));
                                message.what=1;
                                mhandler.sendMessage(message);
                            }
                        }

                    }
                });
            }
        }


    }
    /**
     * Compares the text from the last "." on: "/v/clip.mp4" gives ".mp4" and passes, while
     * "/v/clip.MP4" fails because equals is case-sensitive.
     */
    protected boolean isMP4(VideoInfo videoInfo){
        return videoInfo.getPath().substring(videoInfo.getPath().lastIndexOf(".")).equals(".mp4");

    }

    /**
     * Integer division truncates to whole megabytes: a 52,428,800-byte file counts as 50 and
     * passes, while a 53,477,376-byte file counts as 51 and fails. A path with no file has length
     * 0 and passes.
     */
    protected boolean isless(VideoInfo videoInfo){
        File file=new File(videoInfo.getPath());
        if (file.length()/1024/1024<=50){
            return true;
        }else{
            return false;
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every options item while this fragment prepares the menu, so it shows no menu
        // actions.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both lists are emptied when the view goes away; the next onCreateView calls getVideodata
        // again.
        videoList.clear();
        videoseleList.clear();
    }
}

/*
 * Lets the user compose a post of text with emoji, picked images and a video under one category,
 * then uploads it as a multipart POST. onCreate reduces the activity's categories to those the
 * stored permissions leave any content type for, and keeps a parallel list whose type holds the
 * allowed digits. onCreateView binds the views and builds the emoji grid, and onViewCreated wires
 * the listeners. The chosen category's three digits decide which of the text box, image grid and
 * video area are visible. The finish button's checks read those visibilities, and sendFileTo
 * applies a send-rate limit kept in the "number" preference before PublishTask uploads and reacts
 * to the status code.
 */
package com.bellanex.sdc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.download.utils.TextUtils;
import com.velreren.fragment.BaseFragment;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.bellanex.sdc.ContentcenterActivity;
import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.adapter.ImagePublishAdapter;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.ImageItem;
import com.bellanex.sdc.model.Permission;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.SmilerParse;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.model.VideoInfo;
import com.bellanex.sdc.util.PControler3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * @ClassName: ContentCenterFragment
 * @Description: 发帖中心
 *
 */
@SuppressLint("UseSparseArrays")
public class ContentCenterFragment extends BaseFragment implements
        View.OnClickListener {

    // 表情图标id
    public static final int[] sIconIds = {R.drawable.expression_01,
            R.drawable.expression_02, R.drawable.expression_03,
            R.drawable.expression_04, R.drawable.expression_05,
            R.drawable.expression_06, R.drawable.expression_07,
            R.drawable.expression_08, R.drawable.expression_09,
            R.drawable.expression_10, R.drawable.expression_11,
            R.drawable.expression_12, R.drawable.expression_13,
            R.drawable.expression_14, R.drawable.expression_15,
            R.drawable.expression_16, R.drawable.expression_17,
            R.drawable.expression_18, R.drawable.expression_19,
            R.drawable.expression_20, R.drawable.expression_21,
            R.drawable.expression_22, R.drawable.expression_23,
            R.drawable.expression_24, R.drawable.bg_white_repeate,
            R.drawable.bg_white_repeate, R.drawable.bg_white_repeate,
            R.drawable.face_dele_seletor,};

    private InputMethodManager mInputMethodManager;
    private View view;
    private EditText center_edite;
    private ViewPager viewpager;
    /**
     * Pages for the emoji ViewPager; initFacePage fills it with the single emoji grid, and the
     * pager adapter serves it by position.
     */
    private ArrayList<GridView> gridViewsList = new ArrayList<GridView>(0);
    private ImageButton center_faceButton;
    private ImageButton certer_cancleBt;
    private ImageButton center_finishBt;
    private TextView certer_categorytv;
    /**
     * Category id to permission mask, rebuilt from the "permissions" preference in onCreate and
     * read only there.
     */
    private HashMap<Integer, Integer> permissMap = new HashMap<Integer, Integer>(
            0);
    /**
     * Categories offered in the popup, in the same order as newcateList after onCreate prunes
     * them; sendFileTo matches the shown name against it to get the id.
     */
    private ArrayList<Category> cateList = new ArrayList<Category>(0);
    /**
     * Holds only the categories kept in cateList, at the same indices, so a popup position selects
     * the same entry in both lists.
     */
    private ArrayList<Category> newcateList = new ArrayList<Category>(0);
    private PopupWindow mpopuPopupWindow;
    /**
     * Images chosen for the post; the publish adapter is built over this same list, so onResume
     * only needs notifyDataSetChanged after adding.
     */
    public LinkedList<ImageItem> mDataList = new LinkedList<ImageItem>();
    public static final int REQUEST_CODE_LOCAL = 19;
    private ImagePublishAdapter mAdapter;
    private GridView mGridView;
    private GridView gView1;
    /**
     * Latest upload task, kept so onDestroy can cancel it.
     */
    private PublishTask publishTask;
    private ImageView videoImag;
    private ImageView videoplay;
    private ImageView video_delebt;
    /**
     * Videos to upload; onResume adds the activity's video, and the delete button clears it.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>(0);
    /**
     * Preference file whose "number" key holds recent successful send times, read and rewritten by
     * sendFileTo and PublishTask.
     */
    private SharedPreferences numberSharedPreferences;
    /**
     * These three flags follow the digits of newcate; the finish button decides from view
     * visibility, not from these fields.
     */
    private boolean iscanVedio = false;
    private boolean iscanText = false;
    private boolean iscanImag = false;
    /**
     * Three-character digit string of the selected category: video, text, image from left to
     * right.
     */
    String newcate;
    /**
     * Category id sent with the post; stays at its previous value, "1" at first, when no category
     * name matches the label.
     */
    String cateString = "1";
    private VideoInfo videoInfo = new VideoInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberSharedPreferences = getActivity().getSharedPreferences("number",
                Context.MODE_PRIVATE);
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        cateList = ((ContentcenterActivity) getActivity()).getCategories();

        // 存储用户是否有发帖限制权限的Id
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "permissions", Context.MODE_PRIVATE);
        // With nothing stored, the default "" is not a JSON array. new JSONArray then throws, and
        // the catch offers no category.
        String permission = preferences.getString("permissions", "");
        JSONArray permissArray;
        try {
            // A stored value that does not parse as a JSON array jumps to the catch, leaving both
            // category lists empty.
            permissArray = new JSONArray(permission);
            ArrayList<Permission> perList = ResourceMaker
                    .jsonPermission(permissArray);
            permissMap = new HashMap<Integer, Integer>(perList.size());
            for (int i = 0; i < perList.size(); i++) {
                // Should a category id appear twice, the later permission overwrites the earlier
                // one.
                permissMap.put(perList.get(i).getcId(), perList.get(i)
                        .getPermission());
            }
            // Walks cateList while removing from it, so the index is stepped back after each
            // removal to look at the element that moved into place.
            for (int i = 0; i < cateList.size(); i++) {
                // Keeps only the content types both the category supports and the user may use;
                // for example type 7 with permission 5 gives 5.
                int allowedTypes = cateList.get(i).getType()
                        & permissMap.get(cateList.get(i).getId());
                String newcate = PControler3.newToBinaryString(allowedTypes);
                if (newcate.equals("000000")) {//只选中无权限限制的标签
                    cateList.remove(i);
                    // After remove(i) the next category sits at i, so i-- cancels the loop's i++
                    // and that category is still checked.
                    i--;
                } else {
                    // 符合限制的标签
                    Category category = new Category();
                    category.setId(cateList.get(i).getId());
                    // 操作权限 三位二进制数 最低位为图片 中间为文字内容 最高位 为视频 可以为全0
                    category.setType(Integer.parseInt(newcate));
                    category.setName(cateList.get(i).getName());
                    newcateList.add(category);
                }
            }
        } catch (JSONException e) {
            // After a parse failure newcateList stays empty, so cateList is emptied too: no
            // category is offered and initData allows no type.
            cateList.clear();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData must run first: it finds the views that initFacePage and the listeners in
        // onViewCreated rely on.
        view = inflater.inflate(R.layout.content_certer_view, container, false);
        initData();
        initFacePage();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the views found by initData, so it stays after onCreateView.
        addListener();
        // 按键的响应
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The first 24 cells are expression icons, and each appends the name at the same
                // index of SmilerParse.expressionImgNames; cells 24 to 26 are blank background
                // cells and do nothing, and cell 27 is the delete icon.
                if (position < 24) {
                    center_edite.append(SmilerParse.expressionImgNames[position]);
                } else if (position == 27) {// 删除符号的响应
                    StringBuilder sb = new StringBuilder(
                            center_edite.getText());
                    int selectionStart = center_edite.getSelectionStart();
                    String start = center_edite.getText().toString()
                            .substring(0, selectionStart);
                    sb = new StringBuilder(start); // 对前部分字符串重新赋值

                    // sb holds only the text before the cursor, so its length always equals
                    // selectionStart. The first branch therefore handles any cursor position past
                    // 0, and keeps the text after the cursor.
                    if (sb != null && sb.length() >= 1
                            && selectionStart == sb.length()) {
                        // Example: text "abcd" with the cursor at 2 gives sb "ab", so the field
                        // becomes "a" + "cd" = "acd" and the cursor moves to 1.
                        center_edite.setText(sb.subSequence(0, sb.length() - 1)
                                + center_edite.getText().toString().substring(selectionStart));
                        center_edite.setSelection(selectionStart - 1);
                    } else if (selectionStart == 0) {
                        center_edite.setText(sb);
                        center_edite.setSelection(0);
                    } else {
                        center_edite.setText(sb.deleteCharAt(selectionStart));
                        center_edite.setSelection(selectionStart - 1);// 设置光标位置
                    }
                }
            }
        });
        // One page only: instantiateItem adds the emoji grid and returns that same view as the
        // page key, which isViewFromObject then matches by identity.
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(gridViewsList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(gridViewsList.get(position), 0);
                return gridViewsList.get(position);
            }
        });

    }

    private void addListener() {
        video_delebt.setOnClickListener(this);
        videoImag.setOnClickListener(this);
        videoplay.setOnClickListener(this);
        center_faceButton.setOnClickListener(this);
        certer_cancleBt.setOnClickListener(this);
        center_finishBt.setOnClickListener(this);
        certer_categorytv.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cell just after the last image opens the image chooser, passing how many
                // more images may be added; taps on existing images do nothing here.
                if (position == getDataSize() && mGridView.getVisibility() == View.VISIBLE) {
                    ModulesActivity.newInstance(
                            getActivity(),
                            ImageBucketChooseFragment.class,
                            R.string.came_choose,
                            getAvailableSize());
                }
            }

        });

        center_edite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得焦点
                if (hasFocus) {
                    // The hint is removed while the box has focus and restored when it loses
                    // focus; afterTextChanged also sets it from whether the box is empty.
                    center_edite.setHint("");
                } else {
                    center_edite.setHint("说点什么...");
                }
            }
        });

        center_edite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Setting the tag first makes showOrHideIMM take its keyboard branch, so touching
                // the box always brings up the keyboard and hides the emoji panel; returning false
                // lets the EditText still handle the touch.
                showIMM();
                return false;
            }
        });

        // 对emoji的限制

        center_edite
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        // Only the newly inserted characters, s[start, start + count), are
                        // inspected; deletions give an empty string and are ignored.
                        String text = s.subSequence(start, start + count)
                                .toString();
                        if (!text.equals("")) {
                            char[] temp = text.toCharArray();
                            // Only the first inserted character, plus the second in the surrogate
                            // and keycap cases, decides whether the insertion is rejected.
                            char c = text.charAt(0);
                            if (c >= 0xD800 && c <= 0xDBFF) {
                                // A high surrogate is read together with the next char as its low
                                // surrogate, so the inserted text must hold both halves.
                                char cs = text.charAt(1);
                                // Example: U+1F600 arrives as 0xD83D 0xDE00; (0x3D * 0x400) +
                                // 0x200 + 0x10000 = 0x1F600, inside the range checked next.
                                int codePoint = (c - 0xd800) * 0x400 + (cs - 0xdc00)
                                        + 0x10000;
                                // Supplementary code points from 0x1D000 to 0x1F77F are removed;
                                // other supplementary characters are kept.
                                if (codePoint >= 0x1D000 && codePoint <= 0x1F77F) {
                                    // A rejected insertion is handled by rebuilding the field with
                                    // setText. That fires this watcher again for the new content,
                                    // so the check reruns on the result. At start 0 the text
                                    // after the insertion is kept. When the insertion is at the
                                    // end, the text before it is kept. Otherwise the prefix is
                                    // joined to the text after the insertion, from start + count on.
                                    if (start == 0) {
                                        center_edite.setText(s.subSequence(count, s.length()));
                                    } else if (s.length() - 1 == start) {
                                        center_edite.setText(s.subSequence(0, start));
                                    } else {
                                        StringBuffer str = new StringBuffer();
                                        str.append(s.subSequence(0, start));
                                        str.append(s.subSequence(start + count,
                                                s.length()));
                                        center_edite.setText(str);
                                    }
                                    // Puts the cursor back where the removed insertion began.
                                    center_edite.setSelection(start);
                                }
                            } else if (temp.length > 1) {

                                char cs = text.charAt(1);
                                // 0x20E3 is the combining enclosing keycap and 0xFE0F the emoji
                                // variation selector, both of which follow a base character to
                                // form an emoji.
                                if (cs == 0x20E3 || cs == 0xfe0f) {
                                    if (start == 0) {
                                        center_edite.setText(s.subSequence(count, s.length()));
                                    } else if (s.length() - 1 == start) {
                                        center_edite.setText(s.subSequence(0, start));
                                    } else {
                                        StringBuffer str = new StringBuffer();
                                        str.append(s.subSequence(0, start));
                                        str.append(s.subSequence(start + count,
                                                s.length()));
                                        center_edite.setText(str);
                                    }
                                    center_edite.setSelection(start);

                                }
                            } else if (0x2100 <= c && c <= 0x27ff) {
                                if (start == 0) {
                                    center_edite.setText(s.subSequence(count, s.length()));
                                } else if (s.length() - 1 == start) {
                                    center_edite.setText(s.subSequence(0, start));
                                } else {
                                    StringBuffer str = new StringBuffer();
                                    str.append(s.subSequence(0, start));
                                    str.append(s.subSequence(start + count,
                                            s.length()));
                                    center_edite.setText(str);
                                }
                                center_edite.setSelection(start);

                            } else if (0x2b05 <= c && c <= 0x2b07) {
                                if (start == 0) {
                                    center_edite.setText(s.subSequence(count, s.length()));
                                } else if (s.length() - 1 == start) {
                                    center_edite.setText(s.subSequence(0, start));
                                } else {
                                    StringBuffer str = new StringBuffer();
                                    str.append(s.subSequence(0, start));
                                    str.append(s.subSequence(start + count,
                                            s.length()));
                                    center_edite.setText(str);
                                }
                                center_edite.setSelection(start);

                            } else if (0x2934 <= c && c <= 0x2935) {
                                if (start == 0) {
                                    center_edite.setText(s.subSequence(count, s.length()));
                                } else if (s.length() - 1 == start) {
                                    center_edite.setText(s.subSequence(0, start));
                                } else {
                                    StringBuffer str = new StringBuffer();
                                    str.append(s.subSequence(0, start));
                                    str.append(s.subSequence(start + count,
                                            s.length()));
                                    center_edite.setText(str);
                                }
                                center_edite.setSelection(start);

                            } else if (0x3297 <= c && c <= 0x3299) {
                                if (start == 0) {
                                    center_edite.setText(s.subSequence(count, s.length()));
                                } else if (s.length() - 1 == start) {
                                    center_edite.setText(s.subSequence(0, start));
                                } else {
                                    StringBuffer str = new StringBuffer();
                                    str.append(s.subSequence(0, start));
                                    str.append(s.subSequence(start + count,
                                            s.length()));
                                    center_edite.setText(str);
                                }
                                center_edite.setSelection(start);
                            } else if (c == 0x00a9 || c == 0x00ae
                                    || c == 0x303d || c == 0x3030
                                    || c == 0x2b55 || c == 0x2b1c
                                    || c == 0x2b1b || c == 0x2b50) {
                                if (start == 0) {
                                    center_edite.setText(s.subSequence(count, s.length()));
                                } else if (s.length() - 1 == start) {
                                    center_edite.setText(s.subSequence(0, start));
                                } else {
                                    StringBuffer str = new StringBuffer();
                                    str.append(s.subSequence(0, start));
                                    str.append(s.subSequence(start + count,
                                            s.length()));
                                    center_edite.setText(str);
                                }
                                center_edite.setSelection(start);

                            }
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after the rebuilds above too, so the hint reflects the final
                        // content.
                        if (s.length() == 0) {
                            center_edite.setHint("说点什么...");
                        } else {
                            center_edite.setHint("");
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "image_list" extra on the activity's intent gates reading the chosen images from the
        // activity.
        if (getActivity().getIntent().getSerializableExtra("image_list") != null) {
            mDataList.addAll(((ContentcenterActivity) getActivity()).getImageItems());
            ((ContentcenterActivity) getActivity()).getImageItems().clear();// 保证返回时候不会弹出已有图片
            mAdapter.notifyDataSetChanged();
        }
        // The "VIDEO" extra gates taking the activity's video; it is added to videoList, and its
        // thumbnail and the play and delete icons are shown.
        if (getActivity().getIntent().getSerializableExtra("VIDEO") != null) {
            videoInfo = ((ContentcenterActivity) getActivity()).getVideoInfo();
            if (videoImag != null) {
                if (videoInfo != null) {
                    videoList.add(videoInfo);
                    // The thumbnail is drawn from the file at the video's path through
                    // PControler3.
                    videoImag.setImageBitmap(PControler3.getVideoThumbnail(videoInfo.getPath()));
                    video_delebt.setVisibility(View.VISIBLE);
                    video_delebt.setImageResource(R.drawable.login_exist_selector);
                    videoplay.setVisibility(View.VISIBLE);
                    videoplay.setImageResource(R.drawable.element_vedio_play);
                }
            }
            ((ContentcenterActivity) getActivity()).setVideoInfo(null);
        }
    }

    private void initData() {
        video_delebt = (ImageView) view.findViewById(R.id.imag_dele);
        videoplay = (ImageView) view.findViewById(R.id.videoplay);
        videoImag = (ImageView) view.findViewById(R.id.videoimag);
        center_faceButton = (ImageButton) view.findViewById(R.id.center_face);
        certer_cancleBt = (ImageButton) view.findViewById(R.id.certer_cancle);
        center_finishBt = (ImageButton) view.findViewById(R.id.center_finish);
        center_edite = (EditText) view.findViewById(R.id.center_edite);
        certer_categorytv = (TextView) view
                .findViewById(R.id.certer_category);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        mGridView = (GridView) view.findViewById(R.id.gridview);

        // With no category offered the label keeps its layout text.
        if (cateList.size() > 0) {
            certer_categorytv.setText(cateList.get(0).getName());
        }
        // A transparent selector keeps the image grid from drawing a highlight on tapped cells.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter shares mDataList, so additions and clears elsewhere show up after a data-set
        // notification.
        mAdapter = new ImagePublishAdapter(getActivity(), mDataList);
        mGridView.setAdapter(mAdapter);
        // 默认选择第一个分类的限制选项
        newcate = newcateList.size() > 0 ? PControler3.toThreebyte(newcateList.get(0)
                .getType() + "") : "000";
        // The three digits stand for video, text and image, read as the popup's item click does.
        // With no category offered nothing is allowed. By index alignment newcateList.get(0) is
        // the same category as the cateList.get(0) name shown.
        if (newcate.substring(0, 1).equals("1")) {
            iscanVedio = true;
        } else {
            iscanVedio = false;
        }
        if (newcate.substring(1, 2).equals("1")) {
            iscanText = true;
        } else {
            iscanText = false;
        }
        if (newcate.substring(2, 3).equals("1")) {
            iscanImag = true;
        } else {
            iscanImag = false;
        }
        // When video is not allowed only the thumbnail is hidden; the center_video container keeps
        // its layout visibility, which the finish checks read.
        if (iscanVedio) {
            view.findViewById(R.id.center_video).setVisibility(View.VISIBLE);
            videoImag.setVisibility(View.VISIBLE);
        } else {
            videoImag.setVisibility(View.GONE);
        }
        if (iscanText) {
            center_edite.setVisibility(View.VISIBLE);
        } else {
            center_edite.setVisibility(View.GONE);
        }
        if (iscanImag) {
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取已有图片的大小
     */
    protected int getDataSize() {
        // Also the position of the add cell in the image grid, as the grid click handler uses it.
        return mDataList == null ? 0 : mDataList.size();
    }


    // 表情集合
    private void initFacePage() {
        // Builds 28 cells, one per entry of sIconIds, in 7 columns, which makes 4 rows.
        gridViewsList = new ArrayList<GridView>(1);
        gView1 = new GridView(getActivity());
        List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 28; i++) {
            Map<String, Object> listIt1 = new HashMap<String, Object>();
            listIt1.put("image", sIconIds[i]);
            listItems1.add(listIt1);

        }
        SimpleAdapter simpleAdapter1 = new SimpleAdapter(getActivity(),
                listItems1, R.layout.singleexpression, new String[]{"image"},
                new int[]{R.id.image});
        // Blocking descendant focus lets the grid itself receive item clicks instead of its child
        // views.
        gView1.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        gridViewsList = new ArrayList<GridView>(1);
        gView1.setNumColumns(7);
        gView1.setFocusable(true);
        gView1.setClickable(true);
        gView1.setBackgroundColor(Color.rgb(214, 211, 214));
        gView1.setHorizontalSpacing(2);
        gView1.setVerticalSpacing(2);
        gView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        gView1.setGravity(Gravity.CENTER);
        // The pager adapter serves this grid as its only page.
        gridViewsList.add(gView1);
        gridViewsList.get(0).setAdapter(simpleAdapter1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_face:// 表情面板开关
                showOrHideIMM();
                break;
            case R.id.certer_cancle:// 取消发送
                // Cancel clears the text, the picked images and the category list before leaving.
                center_edite.setText("");
                mDataList.clear();
                cateList.clear();
                getActivity().onBackPressed();
                break;
            case R.id.center_finish:// 完成发送
                // 根据可操作类型来确定条件
                boolean iscansend = false;
                // 可输 标签
                if (center_edite.getVisibility() == View.VISIBLE
                        && mGridView.getVisibility() == View.GONE
                        && view.findViewById(R.id.center_video).getVisibility() == View.GONE) {
                    // In text-only mode the text must be 8 to 1000 characters inclusive; each
                    // failure shows its own toast and nothing is sent.
                    if (TextUtils.isEmpty(center_edite.getText().toString())) {
                        PControler2.makeToast(getActivity(), R.string.input_isnot_null, Toast.LENGTH_SHORT);
                    } else if (center_edite.getText().toString().length() < 8) {
                        PControler2.makeToast(getActivity(), R.string.less_input_8, Toast.LENGTH_SHORT);
                    } else if (center_edite.getText().toString().length() > 1000) {
                        PControler2.makeToast(getActivity(), R.string.length_more1000, Toast.LENGTH_SHORT);
                    } else {
                        iscansend = true;
                    }
                }
                // 之许传图片 标签
                if (mGridView.getVisibility() == View.VISIBLE
                        && view.findViewById(R.id.center_video).getVisibility() == View.GONE) {
                    if (mDataList.size() == 0) {
                        PControler2.makeToast(getActivity(), R.string.no_imag, Toast.LENGTH_SHORT);
                    } else if (mDataList.size() > 0) {
                        iscansend = true;
                    }
                }
                // 只允许传视频
                if (view.findViewById(R.id.center_video).getVisibility() == View.VISIBLE
                        && mGridView.getVisibility() == View.GONE) {
                    if (videoList.size() == 0) {
                        PControler2.makeToast(getActivity(), R.string.hasnevideo, Toast.LENGTH_SHORT);
                    } else {
                        iscansend = true;
                    }
                }
                if (iscansend) {
                    try {
                        sendFileTo();
                    } catch (IOException e1) {
                    }
                }
                break;
            case R.id.certer_category:// 显示分类
                // The popup is offered only when there are categories to list.
                if (certer_categorytv != null && cateList.size() > 0) {
                    showPopupSpinner(certer_categorytv);
                }
                break;
            case R.id.imag_dele:// 删除视频
                // Removing the video resets the thumbnail to the placeholder and hides the delete
                // and play icons.
                if (video_delebt.getVisibility() == View.VISIBLE) {
                    videoInfo = null;
                    videoList.clear();
                    videoImag.setImageResource(R.drawable.element_vedio);
                    videoImag.clearFocus();
                    video_delebt.setVisibility(View.GONE);
                    videoplay.setVisibility(View.GONE);
                }
                break;
            case R.id.videoimag:// 显示视频列表
                if (mpopuPopupWindow != null && mpopuPopupWindow.isShowing()) {
                    mpopuPopupWindow.dismiss();
                }
                // Opens the video chooser; the chosen video comes back through onResume.
                ModulesActivity.newInstance(getActivity(),
                        VideoChooseFragment.class, R.string.choosevideo);
                break;
            case R.id.videoplay:// 播放视频
                // Hands the video's path to any installed player through ACTION_VIEW with a video
                // MIME type.
                if (videoInfo != null && !videoInfo.getPath().equals("")) {
                    Uri uri = Uri.parse(videoInfo.getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Finds the category id for the shown label, then applies the send-rate limit before calling
     * publish; when the preference file is missing nothing is sent.
     */
    private void sendFileTo() throws IOException {
        // 异步发送文件
        for (int i = 0; i < cateList.size(); i++) {
            // If several categories share the label's name, the last one wins.
            if (certer_categorytv.getText().toString()
                    .equals(cateList.get(i).getName())) {
                cateString = cateList.get(i).getId() + "";
            }
        }
        if (numberSharedPreferences != null) {
            String sendNumber = numberSharedPreferences
                    .getString("number", "");
            if (!sendNumber.equals("")) {
                String[] list = sendNumber.split(",");
                // One or two stored times always allow sending; only a history of exactly three
                // times is checked.
                if (list.length == 3) {
                    // "number" holds comma-separated send times in ms, oldest first. A time is
                    // appended on each HTTP 200. With three entries: if the newest is more than 2
                    // minutes (120000 ms) old, the history is wiped and the post is sent.
                    if (System.currentTimeMillis() - Long.parseLong(list[2]) > 2 * 60 * 1000) {
                        numberSharedPreferences.edit().putString("number", "")
                                .commit();
                        publish(cateString);
                    } else {
                        // Otherwise, if the oldest of the three is over 2 minutes old, it is
                        // dropped and the post is sent; a successful send appends a new time,
                        // making three again. Example: times 0, 60000 and 100000 ms at now 130000:
                        // the newest is 30000 ms old and the oldest 130000 ms old, so
                        // "60000,100000" is kept and the post goes out.
                        if (System.currentTimeMillis()
                                - Long.parseLong(list[0]) > 2 * 60 * 1000) {
                            numberSharedPreferences
                                    .edit()
                                    .putString(
                                            "number",
                                            list[1] + "," + list[2])
                                    .commit();

                            publish(cateString);

                            // 允许发送
                        } else {
                            // 不允许发送
                            PControler2.makeToast(getActivity(), "你的手速太快了次元酱反应不过来惹", Toast.LENGTH_SHORT);
                        }
                    }

                } else {
                    publish(cateString);

                }
            } else {
                publish(cateString);

            }
        }
    }

    private void publish(String categoryString) {
        // The task gets copies of mDataList and videoList, so changes on screen during the upload
        // do not reach the request.
        publishTask = new PublishTask(getActivity(), categoryString,
                center_edite.getText().toString(), new ArrayList<ImageItem>(mDataList), User
                .getInstance(getActivity()).getToken().toString(),
                new ArrayList<VideoInfo>(videoList));
        // Runs on the shared executor from Const2 rather than the default serial one.
        publishTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
    }

    // 显示popuwindow
    private void showPopupSpinner(final TextView certer_categorytv) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.center_popu_view, null);
        ListView center_popu_listview = (ListView) contentView
                .findViewById(R.id.center_popu_listview);

        // The adapter lists cateList, whose positions also index newcateList in the click handler.
        ArrayPopuAdapter listAdapter = new ArrayPopuAdapter(cateList);

        center_popu_listview.setAdapter(listAdapter);
        // Focusable, so the popup takes touches and the back key while it shows.
        final PopupWindow mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is what lets the popup close on an outside touch.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popuanioma);
        // 相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移或无偏移
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            int popuHeght;
            // The bottom offset keeps the popup above the action bar and, when open, the emoji
            // panel; for example a 48 px action bar and a 300 px panel give 348 px.
            if (viewpager.isShown()) {
                popuHeght = getResources().getDimensionPixelSize(
                        R.dimen.actionbar_height)
                        + viewpager.getHeight();
            } else {
                popuHeght = getResources().getDimensionPixelSize(
                        R.dimen.actionbar_height);
            }
            mPopupWindow.showAtLocation(certer_categorytv, Gravity.LEFT
                    | Gravity.BOTTOM, -2, popuHeght);
        }
        center_popu_listview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View itemView, int position, long id) {
                        // Reads the digits of the category at the same position in newcateList as
                        // the tapped name in cateList.
                        newcate = PControler3.toThreebyte(newcateList
                                .get(position).getType() + "");
                        if (newcate.substring(0, 1).equals("1")) {
                            iscanVedio = true;
                            view.findViewById(R.id.center_video).setVisibility(
                                    View.VISIBLE);
                            videoImag.setVisibility(View.VISIBLE);
                            // Selecting a category that allows video shows the thumbnail area but
                            // hides the play and delete icons.
                            view.findViewById(R.id.videoplay).setVisibility(
                                    View.GONE);
                            view.findViewById(R.id.imag_dele).setVisibility(
                                    View.GONE);
                        } else {
                            iscanVedio = false;
                            view.findViewById(R.id.center_video).setVisibility(
                                    View.GONE);
                        }
                        if (newcate.substring(1, 2).equals("1")) {
                            iscanText = true;
                            center_edite.setVisibility(View.VISIBLE);
                        } else {
                            iscanText = false;
                            center_edite.setVisibility(View.GONE);
                        }
                        if (newcate.substring(2, 3).equals("1")) {
                            iscanImag = true;
                            mGridView.setVisibility(View.VISIBLE);
                        } else {
                            iscanImag = false;
                            mGridView.setVisibility(View.GONE);
                        }
                        // Only the label changes here; sendFileTo later turns this name back into
                        // a category id.
                        String text = cateList.get(position).getName();
                        certer_categorytv.setText(text);
                        mPopupWindow.dismiss();
                    }
                });
    }

    @SuppressLint("ViewHolder")
    class ArrayPopuAdapter extends BaseAdapter {
        private ArrayList<Category> populist;

        public ArrayPopuAdapter(ArrayList<Category> populist) {
            this.populist = populist;
        }

        @Override
        public int getCount() {
            return populist == null ? 0 : populist.size();
        }

        @Override
        public Object getItem(int position) {
            return populist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater
                    .from(getActivity()).inflate(R.layout.item_popuview,
                            parent, false);
            if (view != null) {
                ((TextView) view).setText(populist.get(position).getName()
                        .toString());
            }
            return view;
        }
    }

    /**
     * Uploads one post off the main thread; the constructor, run on the caller's thread, shows a
     * progress dialog that onPostExecute cancels whatever the result.
     */
    class PublishTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private LoadingProgressDialog dialog;
        private String token;
        private String categoryString;
        private String content;
        private List<ImageItem> imageItems;
        private int statusCode;
        private List<VideoInfo> videoList = new ArrayList<VideoInfo>(0);

        public PublishTask(Context context, String categoryString,
                           String content, List<ImageItem> imageItems, String token,
                           List<VideoInfo> videoList) {
            this.context = context;
            this.categoryString = categoryString;
            this.content = content;
            this.imageItems = imageItems;
            this.token = token;
            this.videoList = videoList;
            dialog = new LoadingProgressDialog(context, "正在发送....");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Builds a multipart body with the fields cId, content, one "image" part per image,
            // token and one "video" part per video, in that order.
            HttpClient httpClient = new DefaultHttpClient();
            String uriString = Urils.PUBLISH_TIEZI;
            HttpPost post = new HttpPost(uriString);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(Charset.forName("UTF-8"));// 设置请求的编码格式
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);// 设置浏览器兼容模式
            builder.addTextBody("cId", categoryString,
                    ContentType.create("text/plain", "utf-8"));
            builder.addTextBody("content", content,
                    ContentType.create("text/plain", "utf-8"));
            if (imageItems != null) {
                if (imageItems.size() > 0) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        // The extension is everything from the last dot of the path;
                        // "/sdcard/a.jpg" gives ".jpg", and the first image is sent as "0.jpg".
                        String imageExtension = imageItems
                                .get(i)
                                .sourcePath
                                .substring(imageItems.get(i).sourcePath
                                        .lastIndexOf("."));
                        builder.addBinaryBody(
                                "image",
                                new File(imageItems.get(i).sourcePath),
                                ContentType.create("image/*"), i + imageExtension);
                    }
                }
            }
            builder.addTextBody("token", token,
                    ContentType.create("text/plain", "utf-8"));
            if (videoList != null && videoList.size() > 0) {
                for (int i = 0; i < videoList.size(); i++) {
                    // Video file names follow the same rule, indexed from 0 within the video
                    // parts.
                    String videoExtension = videoList
                            .get(i)
                            .getPath()
                            .substring(videoList.get(i).getPath().lastIndexOf("."));
                    builder.addBinaryBody("video",
                            new File(videoList.get(i).getPath()),
                            ContentType.create("video/*"), i + videoExtension);
                }
            }

            post.setEntity(builder.build());
            try {
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // The response body is read to its end and discarded; only the status code is
                // used.
                InputStream inputStream = entity.getContent();
                byte[] buffer = new byte[1024];
                while (inputStream.read(buffer) != -1) {
                }
            } catch (IOException e) {
            } finally {
                // Releases the client's connections on every path.
                httpClient.getConnectionManager().shutdown();
            }
            // The status code is passed on as a string and compared against string codes in
            // onPostExecute.
            return statusCode + "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only status 200 counts as a send: its time is appended to the "number" history that
            // sendFileTo checks.
            if (result.equals("200")) {
                // 保存最新发送的时间
                String number = numberSharedPreferences.getString("number", "");
                if (number.equals("")) {
                    numberSharedPreferences
                            .edit()
                            .putString("number",
                                    System.currentTimeMillis() + "").commit();
                } else {
                    numberSharedPreferences
                            .edit()
                            .putString(
                                    "number",
                                    number + "," + System.currentTimeMillis())
                            .commit();
                }
                PControler2.makeToast(context, R.string.upload_success, Toast.LENGTH_SHORT);
                // Opens HomeActivity on the category just posted to, once the upload is done.
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.putExtra("CID", categoryString);
                startActivity(intent);
                center_edite.setText("");
                mDataList.clear();
                cateList.clear();
                getActivity().finish();
            } else if (result.equals("100")) {
                PControler2.makeToast(context, R.string.no_login, Toast.LENGTH_SHORT);
            } else if (result.equals("101")) {
                PControler2.makeToast(context, R.string.regist_1, Toast.LENGTH_SHORT);
            } else if (result.equals("104")) {
                // Shows MeLastUpdateFragment as a dialog with "service" set to "104".
                MeLastUpdateFragment dialogFragment = new MeLastUpdateFragment();
                Bundle bundle = new Bundle();
                bundle.putString("service", "104");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(),
                        MeLastUpdateFragment.KEY);
            } else if (result.equals("107")) {
                PControler2.makeToast(context, R.string.no_permission, Toast.LENGTH_SHORT);
            } else if (result.equals("403")) {
                // Same dialog as for 104, with "service" set to "403".
                MeLastUpdateFragment dialogFragment = new MeLastUpdateFragment();
                Bundle bundle = new Bundle();
                bundle.putString("service", "403");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(),
                        MeLastUpdateFragment.KEY);
            } else {
                PControler2.makeToast(context, R.string.Abnormalserver, Toast.LENGTH_SHORT);
            }
            super.onPostExecute(result);
            dialog.cancel();
        }
    }

    /**
     * Remaining image slots, clamped at 0; for example a limit of 9 with 4 images picked gives 5.
     */
    private int getAvailableSize() {
        int availSize = Urils.MAX_IMAGE_SIZE - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }


    private void showIMM() {
        // A non-null tag makes showOrHideIMM show the keyboard and hide the emoji panel.
        center_faceButton.setTag(1);
        showOrHideIMM();
    }

    private void showFace() {
        // The button's tag records the panel state: non-null while the emoji panel is shown, null
        // once hidden.
        center_faceButton.setTag(1);
        viewpager.setVisibility(View.VISIBLE);
    }

    private void hideFace() {
        center_faceButton.setTag(null);
        viewpager.setVisibility(View.GONE);
    }

    private void showOrHideIMM() {
        // With no tag, the keyboard is hidden and the emoji panel shown; otherwise the keyboard is
        // shown and the panel hidden, which clears the tag.
        if (center_faceButton.getTag() == null) {
            mInputMethodManager.hideSoftInputFromWindow(center_faceButton
                    .getWindowToken(), 0); // 隐藏键盘
            showFace();
        } else {
            mInputMethodManager.showSoftInput(center_edite, 0); // 显示键盘
            hideFace(); // 隐藏表情选择框
        }
    }

    @Override
    public void onDestroy() {
        // A task still running must not report to a fragment that has left its activity.
        if (publishTask != null)
            publishTask.cancel(true);
        super.onDestroy();
    }
}

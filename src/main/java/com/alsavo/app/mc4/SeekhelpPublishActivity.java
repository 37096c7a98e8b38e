/*
 * Lets a user write a help post in a chosen section, attach up to ten images and an optional
 * location, and send it all as one multipart POST. Picked image paths come back through
 * onActivityResult, are checked or converted by MySavePic on a worker, and collect in pathList,
 * which feeds the image grid. Pressing publish checks the text and section, then SendImageText
 * builds and sends the request on its own thread, while CustomMultipartEntity and
 * CountingOutputStream report bytes written. Every outcome comes back to the UI as a handler
 * message, which updates the progress bar, re-enables publishing or closes the screen.
 */
package com.alsavo.app.mc4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.alsavo.app.mc4.widget.InputImgItem;
import com.alsavo.app.mc4.widget.InputMenuSectionItem;
import com.alsavo.commons.bean.SeekhelpSectionBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.loc.GPS;
import com.alsavo.loc.OnGetLocation;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.helper.SeekhelpHelper;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.utils.DDBitmapUtils;
import com.alsavo.utils.DDFileUtils;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUIUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SeekhelpPublishActivity extends DDBaseActivity {

    /**
     * Request code for the image picker; onActivityResult matches the returned result by it.
     */
    private static final int INTENT_IMAGE_PICKER = 11;
    /**
     * Cap on attached images, compared with picSelectedCount before the picker opens and used to
     * tell the picker how many are left.
     */
    private static final int IMAGE_SELECTED_MAX = 10;

    /**
     * Menu id given to addCustomerMenu and matched in onMenuClick. It shares the value 1000 with
     * UPLOAD_SUCCESS, but one is compared as a menu id and the other as a message code, so they
     * never meet.
     */
    private static final int MENU_PUBLISH = 1000;

    /**
     * Message codes sent from the upload thread to handler; each selects one branch of
     * handleMessage.
     */
    private static final int UPLOAD_SUCCESS = 1000;
    private static final int UPLOAD_FAIL = 1001;
    private static final int UPLOAD_UPDATE_PRESS = 1002;
    private static final int UPLOAD_ERROR = 1003;

    @InjectByName
    private LinearLayout seekhelp4_publish_layout;

    @InjectByName
    private TextView input_label_section;
    @InjectByName
    private TextView input_icon_dropdown;
    @InjectByName
    private EditText sk_publish_detail;
    @InjectByName
    private GridView gv_publish_imgs;
    @InjectByName
    private LinearLayout sk_input_layout;

    @InjectByName
    private LinearLayout ll_input_dropdown;
    @InjectByName
    private LinearLayout ll_input_menu_location;
    @InjectByName
    private GridView gv_section_list;
    @InjectByName
    private LinearLayout sk_input_menu_layout;

    @InjectByName
    private TextView input_menu_location_icon;
    @InjectByName
    private TextView input_menu_location_info;

    @InjectByName
    private LinearLayout send_progress_layout;
    @InjectByName
    private TextView send_progress_txt;
    @InjectByName
    private ProgressBar send_upload_bar;

    @InjectByName
    private TextView input_btn_pic;
    @InjectByName
    private TextView input_btn_music;
    @InjectByName
    private TextView input_btn_video;

    /**
     * Section passed in by the caller; when present it wins over any default taken from the list.
     */
    private SeekhelpSectionBean mSection;
    /**
     * Sections from the caller; entry 0 is left out of every choice made on this screen.
     */
    private ArrayList<SeekhelpSectionBean> sectionList;

    private DataAdapter sectionListAdapter;
    private DataAdapter inputImgAdapter;
    /**
     * Id sent as the sectionId part; publishing will not start while it is null or empty.
     */
    private String choseSectionId;

    private TextView menuPublish;
    /**
     * True once a location fix is stored. It decides whether a location click offers removal or
     * fetches, and whether the location parts are sent.
     */
    private boolean isLocationAdd = false;
    /**
     * Coordinates as text from the last fix, reset to empty when the fix fails or the location is
     * removed.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Whether the section menu under the input is open; the keyboard is shown only while it is
     * closed.
     */
    private boolean isMenuShow = false;
    // 图片
    private int picSelectedCount = 0;// 发帖时关联图片文件被选择的数量

    /**
     * Paths of images ready to send, in the order their tasks finished; the grid is refilled from
     * this list and long-press removes by grid position.
     */
    private ArrayList<String> pathList = new ArrayList<String>();

    /**
     * Checked in onSubmitAction before a new send starts; the handler sets it back to false after
     * a failed or rejected post.
     */
    private boolean isUploading = false;
    /**
     * Last percentage shown; reset to 0 whenever the progress layout is hidden.
     */
    private int progressNum = 0;
    /**
     * Byte length of the full request body, set before the request runs so the progress callback
     * has a divisor.
     */
    private Long totalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seekhelp4_publish_activity);
        Injection.init(this);
        // Either extra may be absent; the branches below handle a null bean and a null or short
        // list.
        mSection = (SeekhelpSectionBean) getIntent().getSerializableExtra(SeekhelpHelper.SECTION_DATA);
        sectionList = (ArrayList<SeekhelpSectionBean>) getIntent().getSerializableExtra(SeekhelpHelper.SECTION_LIST);

        if (mSection != null) {
            input_label_section.setText(mSection.name);
            choseSectionId = mSection.id;
        } else if (sectionList != null && sectionList.size() > 1) {
            // Index 0 of the section list is never offered for choice, here or in the grid (see
            // initView). So a default needs at least two entries, and the second one is preselected.
            input_label_section.setText(sectionList.get(1).name);
            choseSectionId = sectionList.get(1).id;
            chooseChange(choseSectionId);
        } else {
            input_label_section.setText("未定义版块");
        }

        // The storage directory is made up front; MySavePic repeats the same check before it works
        // on a file.
        File dir = new File(DDStorageUtils.getPath(SeekhelpPublishActivity.this));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        initView();
        // Focus and keyboard go to the text box at once, so typing can begin without a tap.
        sk_publish_detail.requestFocus();
        DDUIUtils.showSoftkeyboard(sk_publish_detail);
        sk_publish_detail.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DDUIUtils.showSoftkeyboard(v);
                }
            }
        });

        // Tapping the box while it already has focus closes an open section menu and brings the
        // keyboard back, the reverse of the dropdown click in initView.
        sk_publish_detail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.hasFocus() && isMenuShow) {
                    input_icon_dropdown.setBackgroundResource(R.drawable.seekhelp_input_icon_dropmore);
                    sk_input_menu_layout.setVisibility(View.GONE);
                    DDUIUtils.showSoftkeyboard(v);
                    isMenuShow = false;
                }
            }
        });

        // Each cell is an InputImgItem; the adapter is refilled from pathList after every add or
        // remove.
        inputImgAdapter = new DataAdapter(new ViewHolderDelegate() {

            @Override
            public ViewHolder getItemView() {
                return new InputImgItem(mContext);
            }
        });

        gv_publish_imgs.setAdapter(inputImgAdapter);

        // The grid is sized for two rows of five cells, with four 10-dip gaps between columns and
        // one between rows. If WIDTH is 1080 and toDip gives 3 per unit, width is 1080 - 60 =
        // 1020, a cell is (1020 - 120) / 5 = 180, and the height is 180 * 2 + 30 = 390.
        int width = DDScreenUtils.WIDTH - DDScreenUtils.toDip(20);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_publish_imgs.getLayoutParams();
        params.width = width;
        params.height = (width - DDScreenUtils.toDip(10) * 4) / 5 * 2 + DDScreenUtils.toDip(10);
        gv_publish_imgs.setLayoutParams(params);
        gv_publish_imgs.setVerticalSpacing(DDScreenUtils.toDip(10));

        gv_publish_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // position is final because the confirm callback uses it after this method returns; it
            // indexes pathList, the list that fills the grid.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DDAlert.showAlertDialog(mContext, "删除图片", "删除后将无法恢复,确认删除?", "取消", "确定", new DDAlert.OnAlertDialogCancelListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, new DDAlert.OnAlertDialogOkListener() {
                    @Override
                    public void onOK(Dialog dialog) {
                        dialog.dismiss();
                        pathList.remove(position);
                        // A removed image frees its place under the cap.
                        picSelectedCount--;
                        inputImgAdapter.appendData(pathList, true);
                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Theme 0 falls back to a fixed color; any other theme color is passed to parseColor with
        // 0.05f, and the result tints both the input strip and the upload bar.
        int theme = SeekhelpHelper.getThemeColor();
        int barColor;
        if (theme == 0) {
            barColor = DDScreenUtils.parseColor("#0C29282E");
        } else {
            barColor = DDScreenUtils.parseColor(theme, 0.05f);
        }
        // ClipDrawable shows its color from the left in proportion to its level, which the
        // progress bar sets from its progress, so the bar fills left to right.
        Drawable d = new ClipDrawable(new ColorDrawable(barColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        sk_input_layout.setBackgroundColor(barColor);
        send_upload_bar.setProgressDrawable(d);
    }

    @Override
    protected void initActionBar() {
        // Builds the title bar in the theme color and adds a text Publish item under MENU_PUBLISH,
        // whose clicks arrive in onMenuClick.
        actionBar.setBackgroundColor(SeekhelpHelper.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
        actionBar.setTitle("发表话题");
        // Kept in a field so publishing can disable it until the handler reports an outcome.
        menuPublish = new TextView(mContext);
        menuPublish.setTextColor(Color.WHITE);
        menuPublish.setTextSize(12);
        menuPublish.setText("发表");
        menuPublish.setPadding(10, 10, 20, 10);
        actionBar.addCustomerMenu(MENU_PUBLISH, menuPublish);
    }

    /**
     * Wires the section grid, the dropdown toggle, the location row and the three attachment
     * buttons; it runs from onCreate before the image grid is set up.
     */
    private void initView() {
        sectionListAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new InputMenuSectionItem(mContext);
            }
        });
        // subList(1, size) drops entry 0, so a list of one gives an empty grid, and with three
        // entries the grid shows the second and third.
        if (sectionList != null && sectionList.size() > 0) {
            sectionListAdapter.appendData(sectionList.subList(1, sectionList.size()));
        }

        gv_section_list.setAdapter(sectionListAdapter);
        gv_section_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions are one less than list indexes because of the skipped entry, so
                // the bean is read from the adapter, not from sectionList.
                SeekhelpSectionBean bean = (SeekhelpSectionBean) sectionListAdapter.getItem(position);
                choseSectionId = bean.id;

                input_label_section.setText(bean.name);
                // chooseChange sets the flags on the same section beans the grid shows, and the
                // refresh lets the cells redraw with them.
                chooseChange(choseSectionId);
                sectionListAdapter.notifyDataSetChanged();
            }
        });

        // Toggles the section menu: opening it hides the keyboard and swaps the arrow icon,
        // closing it does the reverse and shows the keyboard again.
        ll_input_dropdown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuShow) {
                    input_icon_dropdown.setBackgroundResource(R.drawable.seekhelp_input_icon_dropmore);
                    sk_input_menu_layout.setVisibility(View.GONE);
                    DDUIUtils.showSoftkeyboard(sk_publish_detail);
                    isMenuShow = false;
                } else {
                    input_icon_dropdown.setBackgroundResource(R.drawable.seekhelp_input_icon_dropdown);
                    sk_input_menu_layout.setVisibility(View.VISIBLE);
                    DDUIUtils.hideSoftKeyboard(sk_publish_detail);
                    isMenuShow = true;
                }
            }
        });
        // A click either fetches a location or, when one is held, asks whether to remove it.
        ll_input_menu_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetLocation();
            }
        });

        input_btn_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is told how many more may be chosen, so with 7 already counted it
                // gets 3.
                if (picSelectedCount >= IMAGE_SELECTED_MAX) {
                    DDToast.showToast(mContext, "最多插入10张图片");
                } else {
                    DDController.goToImagePicker(mActivity, INTENT_IMAGE_PICKER, IMAGE_SELECTED_MAX - picSelectedCount);
                }
            }
        });

        // The music and video buttons only show a hint and attach nothing.
        input_btn_music.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DDToast.showToast(mContext, getResources().getString(R.string.hint_option_wait));
            }
        });

        input_btn_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DDToast.showToast(mContext, getResources().getString(R.string.hint_option_wait));
            }
        });
    }

    /**
     * Sets isChoose on every section whose id equals the given one and clears it on the rest,
     * entry 0 included; TextUtils.equals also matches two null ids. It reads sectionList directly,
     * and both callers reach it only when that list exists.
     */
    private void chooseChange(String index) {
        for (int i = 0; i < sectionList.size(); i++) {
            SeekhelpSectionBean section = sectionList.get(i);
            if (TextUtils.equals(section.id, index)) {
                sectionList.get(i).isChoose = true;
            } else {
                sectionList.get(i).isChoose = false;
            }
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_PUBLISH://点击发表按钮
                String content = sk_publish_detail.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    DDToast.showToast(mContext, getResources().getString(R.string.tip_no_content));
                } else if (TextUtils.isEmpty(choseSectionId)) {
                    DDToast.showToast(mContext, "请选择版块");
                } else {
                    onSubmitAction();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case INTENT_IMAGE_PICKER:
                    if (resultCode == RESULT_OK) {
                        // Paths arrive under the "pics" extra, and each one gets its own MySavePic
                        // task.
                        ArrayList<String> imgFilePaths = data.getStringArrayListExtra("pics");
                        if (imgFilePaths != null) {
                            // The count grows by the number picked before each image is processed.
                            // A file that later fails gives its place back in MySavePic.
                            picSelectedCount += imgFilePaths.size();
                            for (int i = 0; i < imgFilePaths.size(); i++) {
                                String path = imgFilePaths.get(i);
                                new MySavePic().execute(path);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Decodes an image at reduced size, turns it upright and writes it as a JPEG at quality 80
     * next to the source, under the same name plus ".temp". It returns null only when the sized
     * decode yields no bitmap.
     */
    private String getTempBitmap(String filePath) {
        String tempPath = null;
        Bitmap bm = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先获取原始图片的宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The sample size is worked out from the bounds against a 480 by 800 target, so only a
        // reduced bitmap is ever held in memory.
        int desWidth = 480;
        int desHeight = 800;
        options.inSampleSize = DDBitmapUtils.calculateInSampleSize(options, desWidth, desHeight);
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha, half the size of the default format.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bm = BitmapFactory.decodeFile(filePath, options);
        if (bm == null) {
            return null;
        } else {
            // The rotation read for the file is applied to the pixels, so the saved JPEG is
            // upright on its own.
            int degree = DDBitmapUtils.readPictureDegree(filePath);
            bm = DDBitmapUtils.rotateBitmap(bm, degree);
            tempPath = filePath + ".temp";
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(tempPath));
                bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return tempPath;
        }

    }

    private void onSubmitAction() {
        // The publish item is disabled first; only the offline branch here, or a later handler
        // message, enables it again.
        menuPublish.setEnabled(false);
        if (isUploading) {
            DDToast.showToast(mContext, "正在发布,请稍后...");
        } else {
            // Without a connection no thread starts and the user is told at once.
            if (DDUtil.isConnected()) {
                SendImageText sendImageText = new SendImageText();
                sendImageText.start();
            } else {
                DDToast.showToast(mContext, getResources().getString(R.string.tip_no_connection));
                menuPublish.setEnabled(true);
            }
        }
    }

    /**
     * A held location is never refetched: the click asks to remove it instead. Otherwise, with a
     * connection, a waiting text is shown and GPS.request is asked for a fix, whose callback
     * either stores the coordinates and address or clears them with a toast.
     */
    private void onGetLocation() {
        if (isLocationAdd) {
            showLocationAlert();
        } else {
            if (DDUtil.isConnected()) {
                input_menu_location_info.setText("正在定位，请稍后...");
                GPS.request(new OnGetLocation() {
                    @Override
                    public void getLocation(BDLocation info) {
                        if (info != null) {
                            latitude = String.valueOf(info.getLatitude());
                            longitude = String.valueOf(info.getLongitude());
                            // The address shown here is the text SendImageText later sends as the
                            // location part.
                            input_menu_location_info.setText(info.getAddrStr());
                            input_menu_location_icon.setBackgroundResource(R.drawable.seekhelp_input_icon_location_pre);
                            isLocationAdd = true;
                        } else {
                            DDToast.showToast(mContext, "未能获取位置,请打开GPS或网络重试");
                            latitude = "";
                            longitude = "";
                            input_menu_location_info.setText("显示位置");
                            isLocationAdd = false;
                        }
                    }
                });
            } else {
                DDToast.showToast(mContext, getString(R.string.tip_no_connection));
            }
        }
    }

    /**
     * Only on confirm are the coordinates cleared and the icon and text reset; with isLocationAdd
     * false the location parts are left out of the next post.
     */
    private void showLocationAlert() {
        DDAlert.showAlertDialog(mActivity, "提示", "确定要删除地址信息吗", "取消", "确定", new DDAlert.OnAlertDialogCancelListener() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        }, new DDAlert.OnAlertDialogOkListener() {
            @Override
            public void onOK(Dialog dialog) {
                dialog.dismiss();
                latitude = "";
                longitude = "";
                input_menu_location_icon.setBackgroundResource(R.drawable.seekhelp_input_icon_location_nor);
                input_menu_location_info.setText("显示位置");
                isLocationAdd = false;
            }
        });
    }

    /**
     * Passes every byte on to the wrapped stream and, after each write, reports the running total
     * since construction to the listener.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final SeekhelpCEntity.ProgressListener listener;
        private Long transferred;

        public CountingOutputStream(final OutputStream out, final SeekhelpCEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0L;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Writing the array straight to out bypasses FilterOutputStream's default byte-by-byte
            // loop, which would route each byte through write(int) and report once per byte; here
            // length is added once per call.
            out.write(buffer, offset, length);
            this.transferred += length;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    /**
     * A multipart entity whose body, when written, runs through a CountingOutputStream, so the
     * listener sees progress as the request goes out. SendImageText uses only the listener-only
     * constructor.
     */
    class CustomMultipartEntity extends MultipartEntity {

        private final SeekhelpCEntity.ProgressListener listener;

        public CustomMultipartEntity(final SeekhelpCEntity.ProgressListener listener) {
            super();
            this.listener = listener;
        }

        public CustomMultipartEntity(final SeekhelpCEntity.ProgressListener listener, final HttpMultipartMode mode,
                final String boundary, final Charset charset) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        public CustomMultipartEntity(final SeekhelpCEntity.ProgressListener listener, final HttpMultipartMode mode) {
            super(mode);
            this.listener = listener;
        }

        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            // Wrapping the whole stream counts headers and boundaries too, so the total can reach
            // the value from getContentLength.
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }

    }

    /**
     * Runs the whole post off the main thread: builds the multipart body from the text, images,
     * section and location, sends it with a new client, and turns the reply into exactly one final
     * handler message.
     */
    class SendImageText extends Thread {
        public HttpClient httpClient;
        // The images are taken when the thread is made, on the main thread, which alone changes
        // pathList.
        private final ArrayList<String> paths = new ArrayList<String>(pathList);

        @Override
        public void run() {
            try {
                // A new client is made per post; its connection manager is shut down on both the
                // normal and the exception path.
                httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
                builder.add("seekhelp/create");
                HttpPost httpPost = new HttpPost(builder.toString());

                CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new SeekhelpCEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // Each write posts a fresh message; with totalSize 2048 and 512 bytes
                        // written, arg1 is 25.
                        Message msg = new Message();
                        msg.what = UPLOAD_UPDATE_PRESS;
                        // percentage of the request body written so far
                        msg.arg1 = (int) ((num / (float) totalSize) * 100);
                        handler.sendMessage(msg);
                    }
                });
                StringBuffer content = new StringBuffer();
                content.append(sk_publish_detail.getText());
                // Part names follow the index in paths, and the matching pic_i marker div appended
                // to the content ties image i to the text. An empty path is skipped, but its index
                // is still used, so numbering can have gaps.
                for (int i = 0; i < paths.size(); i++) {
                    if (!TextUtils.isEmpty(paths.get(i))) {
                        String path = paths.get(i);
                        // A path ending in ".temp" has that file deleted and the suffix cut off,
                        // so the part sent is the file at the path without it, the one originally
                        // picked.
                        String picType = path.substring(path.lastIndexOf(".") + 1);
                        if ("temp".equalsIgnoreCase(picType)) {
                            DDFileUtils.deleteFile(path);
                            path = path.substring(0, path.lastIndexOf("."));
                        }
                        customMultipartEntity.addPart("photos[" + i + "]", new FileBody(new File(path)));
                        content.append("<div m2o_mark=\"pic_" + i + "\" style=\"display:none\"></div>");
                    }
                }
                // Text parts are encoded as UTF-8, so the Chinese content and address keep their
                // characters.
                customMultipartEntity.addPart("accessToken", new StringBody(DDUserSharePreference.getSp().getToken(), Charset.forName("UTF-8")));
                customMultipartEntity.addPart("content", new StringBody(content.toString(), Charset.forName("UTF-8")));
                String sortId = DDConfig.appConfig.appInfo.sortId;
                customMultipartEntity.addPart("sortId", new StringBody(sortId, Charset.forName("UTF-8")));
                customMultipartEntity.addPart("sectionId", new StringBody(choseSectionId, Charset.forName("UTF-8")));
                // Location parts are added only while a fix is held, with the on-screen address
                // text sent as it is.
                if (isLocationAdd) {
                    customMultipartEntity.addPart("location", new StringBody(input_menu_location_info.getText().toString(), Charset.forName("UTF-8")));
                    customMultipartEntity.addPart("baidu_latitude", new StringBody(latitude, Charset.forName("UTF-8")));
                    customMultipartEntity.addPart("baidu_longitude", new StringBody(longitude, Charset.forName("UTF-8")));
                }
                // The length is read after the last part is added and before execute, because the
                // progress callback divides by it during the send.
                totalSize = customMultipartEntity.getContentLength();
                httpPost.setEntity(customMultipartEntity);
                // execute blocks until the reply arrives, and the whole reply body is read into a
                // string before the connection manager is shut down.
                String serverResponse = EntityUtils.toString(httpClient.execute(httpPost, httpContext).getEntity());

                httpClient.getConnectionManager().shutdown();

                // The listener is made and called at once, so this check runs in line on the
                // upload thread.
                new SeekhelpCEntity.CompleteListener() {
                    @Override
                    public void complete() {
                        // A reply counts as success when it is empty or lacks either the ErrorCode
                        // or the ErrorText text. Only a reply containing both is parsed, and its
                        // message prefers ErrorCode, falling back to ErrorText when that value is
                        // empty.
                        if (TextUtils.isEmpty(serverResponse) || !serverResponse.contains("ErrorCode") || !serverResponse.contains("ErrorText")) {
                            handler.sendEmptyMessage(UPLOAD_SUCCESS);
                        } else {
                            try {
                                JSONObject obj = new JSONObject(serverResponse);
                                String error = DDJsonUtils.parseJsonBykey(obj, "ErrorCode");
                                if (TextUtils.isEmpty(error)) {
                                    error = DDJsonUtils.parseJsonBykey(obj, "ErrorText");
                                }
                                Message msg = new Message();
                                msg.obj = error;
                                msg.what = UPLOAD_ERROR;
                                handler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(UPLOAD_SUCCESS);
                            }
                        }
                    }
                }.complete();

            } catch (Exception e) {
                e.printStackTrace();
                httpClient.getConnectionManager().shutdown();
                handler.sendEmptyMessage(UPLOAD_FAIL);
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * the UI thread; it is where every upload outcome reaches the views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    // Success reports RESULT_OK to the caller and closes the screen.
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, "发帖成功");
                    isUploading = true;
                    menuPublish.setEnabled(true);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                // A failed send keeps the screen and its text and images, hides the progress,
                // clears isUploading and enables publish again.
                case UPLOAD_FAIL:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, "发帖失败");
                    isUploading = false;
                    menuPublish.setEnabled(true);
                    break;
                // The first progress message shows the layout; every final outcome hides it again.
                case UPLOAD_UPDATE_PRESS:
                    progressNum = msg.arg1;
                    send_progress_layout.setVisibility(View.VISIBLE);
                    send_upload_bar.setProgress(progressNum);
                    send_progress_txt.setText(progressNum + "%");
                    break;
                // A server error shows its message and closes the screen without calling
                // setResult.
                case UPLOAD_ERROR:
                    progressNum = 0;
                    send_progress_layout.setVisibility(View.GONE);
                    DDToast.showToast(mContext, (String) msg.obj);
                    isUploading = false;
                    menuPublish.setEnabled(true);
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Checks one picked image per task on a worker thread, then on the UI thread either adds its
     * path to pathList or gives its place back in picSelectedCount.
     */
    class MySavePic extends AsyncTask<String, String, Boolean> {

        Bitmap bitmap = null;
        String filePath;

        @Override
        protected Boolean doInBackground(String... params) {
            String fileDir = DDStorageUtils.getPath(mContext);
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A gif is first redrawn as a JPEG ".temp" copy by getTempBitmap, and the copy's path
            // is what gets stored.
            for (int i = 0; i < params.length; i++) {
                filePath = params[i];
                String type = filePath.substring(filePath.lastIndexOf(".") + 1);
                if ("gif".equalsIgnoreCase(type)) {
                    filePath = getTempBitmap(filePath);
                }
                // A null result from getSmallBitmap ends the task with false.
                bitmap = DDBitmapUtils.getSmallBitmap(filePath);
                if (bitmap == null) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // filePath holds the last path handled, which is the only one because each task is
                // given a single path.
                pathList.add(filePath);
                inputImgAdapter.appendData(pathList, true);
            } else {
                // Giving back the place lets the picker offer one more image next time.
                picSelectedCount--;
                DDToast.showToast(mContext, "处理失败");
            }
        }
    }
}

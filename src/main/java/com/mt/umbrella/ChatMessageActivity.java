/*
 * Shows a one-to-one chat with the user whose id arrives in the launching intent, and sends text
 * and image messages through the Layer client. onCreate binds the views and then calls
 * initIntentData, which finds or creates the conversation and only then builds the adapter that
 * queries its messages. Text goes out from the send button. The photo button opens an action sheet
 * that starts the camera or a gallery picker, and onActivityResult passes the resulting file path
 * to uploadImage. photoFile carries the camera output path from doTakePhoto to onActivityResult.
 */
package com.mt.umbrella;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mt.adapters.MessageQueryAdapter;
import com.mt.adapters.QueryAdapter;
import com.mt.entity.UmbrellaUser;
import com.mt.helpful.Helpful;
import com.mt.layer.LayerImpl;
import com.mt.layer.ParseImpl;
import com.mt.pubfun.Utils;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class ChatMessageActivity extends BaseAppActivity implements View.OnClickListener, MessageQueryAdapter.MessageClickHandler{

    /**
     * Stays null until initIntentData finds or creates a conversation; the message adapter is only
     * built once it is set, and sendTextMessage returns early while it is null.
     */
    private Conversation mConversation;
    /**
     * Built once in createMessagesAdapter over mConversation's messages, with this activity as its
     * click handler.
     */
    private MessageQueryAdapter mMessagesAdapter;

    RoundedImageView mHeaderImageView;
    Button mSendButton;
    EditText mContentText;
    ImageView mPhotoButton;
    private RecyclerView mMessagesView;

    /**
     * MIME types for message parts; uploadImage picks one of the three plain image types from the
     * file's ending and falls back to JPEG.
     */
    public static final String MIME_TYPE_TEXT               = "text/plain";
    public static final String MIME_TYPE_IMAGE_JPEG         = "image/jpeg";
    public static final String MIME_TYPE_IMAGE_PNG          = "image/png";
    public static final String MIME_TYPE_IMAGE_GIF          = "image/gif";
    public static final String MIME_TYPE_IMAGE_JPEG_PREVIEW = "image/jpeg+preview";
    public static final String MIME_TYPE_IMAGE_PNG_PREVIEW  = "image/png+preview";
    public static final String MIME_TYPE_IMAGE_GIF_PREVIEW  = "image/gif+preview";
    public static final String MIME_TYPE_IMAGE_DIMENSIONS   = "application/json+imageSize";


    /**
     * 上传图片请求
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;
    /**
     * Set by doTakePhoto just before the camera starts, and read back in onActivityResult to find
     * the picture the camera wrote.
     */
    private File photoFile;

    //用户Id
    private String userId;

    /**
     * initIntentData runs last because it writes to toolbarTitle and mHeaderImageView and hands
     * mMessagesView to the adapter, all of which must already be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mHeaderImageView = (RoundedImageView)findViewById(R.id.toolbar_right_header);
        mSendButton       = (Button)findViewById(R.id.msg_bottom_btn_send);
        mPhotoButton      = (ImageView) findViewById(R.id.msg_bottom_btn_photo);
        mContentText      = (EditText)findViewById(R.id.msg_bottom_et_content);
        mMessagesView     = (RecyclerView)findViewById(R.id.msg_list);

        mSendButton.setOnClickListener(this);
        mHeaderImageView.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);

        mContentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps exactly one of the two bottom buttons visible: the photo button while the
            // field is empty, and the send button once it holds any text, including spaces only.
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    mSendButton.setVisibility(View.GONE);
                    mPhotoButton.setVisibility(View.VISIBLE);
                }else{
                    mPhotoButton.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.VISIBLE);
                }
            }
        });

        initIntentData();
    }

    /**
     * Resolves the conversation before anything that needs it, then fills the toolbar with the
     * participant's name and header picture.
     */
    private void initIntentData() {
        // The value under CONVERSATION_ID is used as the other participant's user id, not as a
        // conversation id.
        userId = getIntent().getStringExtra(Helpful.CONVERSATION_ID);
        // The first one-to-one conversation with this participant is reused.
        List<Uri> uris = LayerImpl.getLayerClient().executeQueryForIds(Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.PARTICIPANTS, Predicate.Operator.IN, userId)).build());

        // A null query result skips the loop. The size check of 2 passes over group conversations
        // that also include userId, and the loop condition stops at the first match.
        for (int i = 0; uris != null && i < uris.size() && mConversation == null; i++) {
            Conversation conversation = LayerImpl.getLayerClient().getConversation(uris.get(i));
            if (conversation.getParticipants().size() == 2) mConversation = conversation;
        }
        if (mConversation == null) {
            // Reached only when no two-person conversation was found; userId is the only
            // participant passed in, and distinct is turned off.
            mConversation = LayerImpl.getLayerClient().newConversation(new ConversationOptions().distinct(false), userId);
        }

        toolbarTitle.setText(ParseImpl.getUsername(userId));
        // The launcher icon shows while loading and on failure; fit and centerCrop scale the
        // picture to the header view.
        Picasso.with(this)
                .load(ParseImpl.getUserHeader(userId))
                .fit()
                .error(R.drawable.ic_launcher)
                .placeholder(R.drawable.ic_launcher)
                .centerCrop()
                .into(mHeaderImageView);

        if(mConversation != null){
            setupMessagesView();
        }
    }

    private void setupMessagesView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMessagesView.setLayoutManager(layoutManager);

        createMessagesAdapter();
    }

    private void createMessagesAdapter() {
        // Each inserted message starts a smooth scroll toward the end, with Integer.MAX_VALUE as a
        // position past any real item.
        mMessagesAdapter = new MessageQueryAdapter(getApplicationContext(), LayerImpl.getLayerClient(), mMessagesView, mConversation, this, new QueryAdapter.Callback() {
            @Override
            public void onItemInserted() {
                mMessagesView.smoothScrollToPosition(Integer.MAX_VALUE);
            }
        });


        mMessagesView.setAdapter(mMessagesAdapter);
        // The message query starts only after the adapter is attached to the list.
        mMessagesAdapter.refresh();
    }

    /**
     * Dispatches on view id for the three views registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_right_header://跳转用户详情
                Intent intent = new Intent(this, UserProfileActivity.class);
                // UserProfileActivity receives the participant id under the key userId.
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;

            case R.id.msg_bottom_btn_send://Send Text
                // Repeats the empty check that sendTextMessage also makes; text made only of
                // spaces passes both.
                if(!TextUtils.isEmpty(mContentText.getText().toString())){
                    sendTextMessage();
                }
                break;

            case R.id.msg_bottom_btn_photo://图片
                showActionSheet();
                break;
        }
    }

    /**
     * Take-photo sits at index 0 and photo library at index 1; onOtherButtonClick treats any index
     * other than 0 as the gallery.
     */
    private void showActionSheet(){
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancelled))
                .setOtherButtonTitles(getString(R.string.str_take_photo), getString(R.string.str_photo_library))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    doTakePhoto();
                }else{
                    doPickFromGallery();
                }
            }
        }).show();
    }

    /**
     * Taps on a message do nothing; the long-click handler below returns false, so it does not
     * consume the event.
     */
    @Override
    public void onMessageClick(Message message) {

    }

    @Override
    public boolean onMessageLongClick(Message message) {
        return false;
    }

    /**
     * 拍照
     */
    private void doTakePhoto() {
        // The camera app writes its JPEG straight to photoFile, a timestamped name such as
        // cameraOutput<millis>.jpg under the app's external Pictures directory.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String photoFileName = "cameraOutput" + System.currentTimeMillis() + ".jpg";
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoFileName);
        Uri photoUri = Uri.fromFile(photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * 从相册选择图片
     */
    private void doPickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser comes back to onActivityResult with the picked content URI in data.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GALLERY);
    }

    /**
     * Send Text
     */
    private void sendTextMessage(){
        String s = mContentText.getText().toString();
        // An empty field sends nothing and leaves the text as it is.
        if (mConversation == null || s == null || s.length() <= 0)
            return;

        MessageOptions options = new MessageOptions();
        //Push Notification Text
        options.pushNotificationMessage(((UmbrellaUser) ParseUser.getCurrentUser()).getName() + ": " + s);

        // The message has a single text part. The push text puts the sender's display name before
        // it, so a user named A writing hi gives "A: hi".
        MessagePart part = LayerImpl.getLayerClient().newMessagePart(s);
        Message message = LayerImpl.getLayerClient().newMessage(options, Arrays.asList(part));
        mConversation.send(message);
        // Clearing the field also brings the photo button back through the TextWatcher.
        mContentText.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick stops here for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA: // 拍照
                // The existence and non-zero length checks skip the upload when the camera wrote
                // nothing.
                if (photoFile != null && photoFile.exists() && photoFile.length() != 0) {
                    uploadImage(photoFile.getAbsolutePath());
                }
                break;

            case REQUEST_CODE_GALLERY: // 从相册
              if(data != null) {
                  Uri selectedImageUri = data.getData();
                  // Utils.getDocumentPicPath turns the content URI into a file path; uploadImage
                  // ignores a null path.
                  String resultFileName = Utils.getDocumentPicPath(this, selectedImageUri);
                  uploadImage(resultFileName);
              }

              break;
        }
    }

    /**
     * Copies the chosen image to a new file in the external Pictures directory and sends one
     * message with three parts: the full image, plus the two parts Utils.buildPreviewAndSize
     * builds from the copy. The ending test is case-sensitive, so a path ending in .PNG stays
     * JPEG.
     */
    private void uploadImage(String resultFileName){
        if (resultFileName != null) {

            String mimeTypeImage = MIME_TYPE_IMAGE_JPEG;
            if (resultFileName.endsWith(".png")) {
                mimeTypeImage = MIME_TYPE_IMAGE_PNG;
            }
            if (resultFileName.endsWith(".gif")) {
                mimeTypeImage = MIME_TYPE_IMAGE_GIF;
            }

            try {
                File fileToUpload = new File(resultFileName);

                if(fileToUpload.exists()){

                    InputStream fis = new FileInputStream(fileToUpload);
                    String photoFileName = "uploadFile" + System.currentTimeMillis() + ".jpg";
                    File originalFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoFileName);
                    OutputStream fos = new FileOutputStream(originalFile);
                    // streamCopyAndClose fills the copy from the source before the copy is opened
                    // again as the stream for the first part.
                    Utils.streamCopyAndClose(fis, fos);
                    FileInputStream fisOriginal = new FileInputStream(originalFile);

                    // The copy's byte length is passed with its stream as the size of the
                    // full-image part.
                    MessagePart originalImagePart = LayerImpl.getLayerClient().newMessagePart(mimeTypeImage, fisOriginal, originalFile.length());

                    File oldCacheDir = getCacheDir();
                    MessagePart[] partArray = Utils.buildPreviewAndSize(originalFile, LayerImpl.getLayerClient(), oldCacheDir);
                    // A null array from buildPreviewAndSize means nothing is sent; otherwise its
                    // first two entries follow the full image in the message.
                    if (partArray != null) {
                        Message message = LayerImpl.getLayerClient().newMessage(originalImagePart, partArray[0], partArray[1]);

                        mConversation.send(message);
                    }
                }
            } catch (Exception e) {
                // Any failure in copying, reading or building the parts is only printed: no
                // message is sent and the user is not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row for a content URI, and returns null when
     * the query gives no cursor.
     */
    public String getGalleryImagePath(Uri selectedImage) {
        String picturePath = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(selectedImage, proj, null, null, null);
        if(cursor!=null){
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            picturePath = cursor.getString(columnIndex);
        }
        return picturePath;
    }
}

/*
 * Presents a form for asking a new question or editing an existing one, with a title, a detail, a
 * visibility choice, up to five image rows and an optional quoted question. onCreate reads the
 * edited and quoted question ids from the intent or the saved state and loads them from the local
 * database. It then builds the image rows and fills the views, and a new question starts from the
 * stored draft. The Done button sends either a submit or an edit request through the web API and
 * finishes the activity on success. Drafts are written on pause and on back, but only for new
 * questions, and image rows survive recreation through the saved instance state.
 */
package com.melbevel.italian.main.ask_edit_question;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.BaseActivity;
import com.melbevel.italian.FileUtils;
import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.MyApplication;
import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.Config;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.model.QuestionResultCreate;
import com.melbevel.italian.data.model.User;
import com.melbevel.italian.data.types.GenderType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.UserType;
import com.melbevel.italian.data.types.VisibilityMode;
import com.melbevel.italian.main.AttachmentInfo;
import com.melbevel.italian.main.ImagesRecyclerViewAdapter;
import com.melbevel.italian.main.ServerImageInfo;
import com.melbevel.italian.main.SpacesItemDecoration;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Hosts the form and receives view and delete requests from each ImageRowView it creates, because
 * every row gets this activity as its mListener.
 */
public class AskEditQuestionActivity extends BaseActivity implements ImageRowView.ImageRowListener {
    /**
     * Image rows are inserted into contentLL from child index 3 onward, after the layout's first
     * three children. With n rows already present, the next row goes at index 3 + n, so rows keep
     * the order in which they were added.
     */
    private static final int imageAttachmentStartRowIdx = 3;

    private LinearLayout rootView;
    private TextView oSubjectTV;
    private LinearLayout contentLL;

    private Question editedQuestion;
    private Question quotedQuestion;
    /**
     * Gates the three visibility button handlers. setupQuestion sets it to false when a new
     * question quotes another one or when the edited question is not public, and
     * onQuotedQuestionDeleted recomputes it.
     */
    private boolean oCanEditVisibility = true;
    /**
     * Decided in setupQuestion. When it is false, the for-rabbis-wife button is hidden and
     * forRabbisWifeRB is set to null, which is why later code checks that field for null.
     */
    private boolean oShowRabbisWifeOption;
    private VisibilityMode mVisibilityMode = VisibilityMode.PUBLIC;

    private EditText titleET;
    private EditText detailET;
    private ImageButton addImageBtn;
    /**
     * Server image names removed from an edited question. They are sent with the edit request so
     * the server drops them, and they are kept across recreation through the saved state.
     */
    private ArrayList<String> shouldDeleteImageNames = new ArrayList<>();

    private TextView visibilitySCInfoTV;
    private Button oDoneButton;
    private Button publicRB;
    private Button privateRB;
    private Button forRabbisWifeRB;

    /**
     * Null while a new question is being asked. A non-null value makes saveDraft skip writing, so
     * editing never overwrites the new-question draft.
     */
    private Integer editedQuestionId;
    /**
     * Set only when the server check in onResume fails. While it is non-empty, submitQuestion
     * shows it instead of sending anything.
     */
    private String mCantAskQuestionErrorMessage;

    //quoted question views
    private LinearLayout qqContentView;
    private TextView qqPosterNameTV;
    private TextView qqDateTV;
    private TextView qqVisibilityTV;
    private TextView qqTheTitleTV;
    private TextView qqTheDetailTV;
    private RecyclerView qqImageRecyclerView;
    private View qqTitleDotView2;

    private ImagesRecyclerViewAdapter qqImagesRecyclerViewAdapter;
    /**
     * Mirrors, in order, the image rows added to contentLL. Its size gives the insertion index and
     * enforces the five-row limit.
     */
    private final List<ImageRowView> imageRowViews = new ArrayList<>();
    /**
     * Set to false in updateQuestionUI when the current user is neither a superadmin nor the
     * poster of the edited question. It hides the delete button on new rows and keeps the add
     * button disabled.
     */
    private boolean canEditImageAttachments = true;

    /**
     * Cleared after a successful submit. finish() still triggers onPause, and without this flag
     * saveDraft would write the submitted text back into the draft that was just cleared.
     */
    private boolean oShouldSaveDraft = true;
    private boolean mIsClickingDoneButton = false;
    /**
     * Makes the can-ask check run once per activity instance instead of on every resume.
     */
    private boolean mHasCheckCanAskQuestion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_edit_question);

        // Runs before initOutlets, which reads ThemeUtil.kImageAttachmentOneRowHeightPx to size
        // the quoted-image list.
        ThemeUtil.calculateImageAttachmentOneRowHeight(this);

        registerImageDevicePickerLauncher();

        // Order matters here. setupQuestion uses the views found by initOutlets, initImageRows
        // needs editedQuestion and contentLL, and updateQuestionUI fills the fields last.
        initOutlets();
        setupQuestion(savedInstanceState);
        initImageRows(savedInstanceState);
        updateQuestionUI();
    }

    void initOutlets() {
        contentLL = findViewById(R.id.container);
        oSubjectTV = (TextView) mFindViewById(R.id.subjectTV);
        oDoneButton = (Button) mFindViewById(R.id.doneButton);
        // Done stays off until updateDoneButtonEnabled sees a non-empty title and detail.
        oDoneButton.setEnabled(false);

        publicRB = findViewById(R.id.visibilitySCPublic);
        privateRB = findViewById(R.id.visibilitySCPrivate);
        forRabbisWifeRB = findViewById(R.id.visibilitySCForRabbisWife);
        visibilitySCInfoTV = findViewById(R.id.visibilitySCInfoTV);

        titleET = findViewById(R.id.titleET);
        detailET = findViewById(R.id.detailET);
        addImageBtn = findViewById(R.id.addImageBtn);
        mSettings.setFontSize(detailET);

        addImageBtn.setOnClickListener(v -> {
            addImageBtnClicked();
        });

        // Both watchers re-check Done after every edit. They also fire when the code itself calls
        // setText on these fields.
        titleET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateDoneButtonEnabled();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        detailET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateDoneButtonEnabled();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        qqContentView = findViewById(R.id.qqContentView);
        qqVisibilityTV = findViewById(R.id.qqVisibilityTV);
        qqTitleDotView2 = findViewById(R.id.qqTitleDotView2);
        qqPosterNameTV = findViewById(R.id.qqPosterNameTV);
        qqDateTV = findViewById(R.id.qqDateTV);
        qqTheTitleTV = findViewById(R.id.qqTheTitleTV);
        qqTheDetailTV = findViewById(R.id.qqTheDetailTV);
        // Makes links in the quoted detail clickable, whether they come from HTML anchors or from
        // Linkify in updateQuotedQuestionUI.
        qqTheDetailTV.setMovementMethod(LinkMovementMethod.getInstance());

        if (qqTheDetailTV != null) {
            mSettings.setFontSize(qqTheDetailTV);
        }

        //Quoted question images
        qqImageRecyclerView = findViewById(R.id.qqImageRecyclerView);
        // The quoted images are shown as one horizontal, fixed-height row. The adapter starts with
        // null data and is filled by updateQuotedQuestionUI.
        qqImageRecyclerView.addItemDecoration(new SpacesItemDecoration(ThemeUtil.kImageAttachmentCellSpacingPx));
        qqImageRecyclerView.setHasFixedSize(true);

        LinearLayoutManager imageRecyclerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        qqImageRecyclerView.setLayoutManager(imageRecyclerLayoutManager);

        ViewGroup.LayoutParams layoutParams = qqImageRecyclerView.getLayoutParams();
        layoutParams.height = ThemeUtil.kImageAttachmentOneRowHeightPx;
        qqImageRecyclerView.setLayoutParams(layoutParams);

        qqImagesRecyclerViewAdapter = new ImagesRecyclerViewAdapter(null, ThemeUtil.kImageAttachmentCellDimensionPx);
        qqImageRecyclerView.setAdapter(qqImagesRecyclerViewAdapter);
    }

    /**
     * A row whose attachment has no info is left untouched. A row holding a server image name
     * queues that name for deletion on the next edit request, and any local files for the row are
     * removed before the row leaves both the layout and the list.
     */
    void removeImageRow(ImageRowView rowView) {
        if (rowView.attachmentInfo == null) {
            return;
        }

        if (rowView.attachmentInfo.remoteImgName != null) {
            shouldDeleteImageNames.add(rowView.attachmentInfo.remoteImgName);
        }

        removeImageRowFiles(rowView);

        contentLL.removeView(rowView);
        imageRowViews.remove(rowView);

        // Re-enables Add once fewer than five rows remain, provided attachments are editable. For
        // example, going from 5 rows to 4 makes 4 < 5 true.
        addImageBtn.setEnabled(canEditImageAttachments && imageRowViews.size() < 5);
    }

    /**
     * Only rows with an originalImagePath, which are the camera picks, own local files. Rows
     * picked by URI or loaded from the server return early. A failed delete is only logged and
     * does not stop removal.
     */
    void removeImageRowFiles(ImageRowView rowView) {
        if (rowView.attachmentInfo == null || rowView.attachmentInfo.originalImagePath == null) {
            return;
        }
        File originalFile = new File(rowView.attachmentInfo.originalImagePath);
        if (originalFile.exists() && !originalFile.delete()) {
            Util.log("originalFile is not deleted");
        }
        if (rowView.attachmentInfo.thumbImagePath != null) {
            File thumbFile = new File(rowView.attachmentInfo.thumbImagePath);
            if (thumbFile.exists() && !thumbFile.delete()) {
                Util.log("thumbFile is not deleted");
            }
        }
    }

    /**
     * Used when leaving by back, so that camera files for rows that were never sent are deleted.
     */
    void removeImageRowsFiles() {
        for (ImageRowView rowView : imageRowViews) {
            removeImageRowFiles(rowView);
        }
    }

    void restoreImageRows(ArrayList<AttachmentInfo> attachmentValues) {
        for (AttachmentInfo attachmentInfo : attachmentValues) {
            addImageRow(attachmentInfo);
        }
    }

    /**
     * Builds a row for an image already on the server. Its attachment carries only the remote
     * name, so getObjects will not upload it again.
     */
    void addImageRow(String remoteImgName) {
        ImageRowView rowView = new ImageRowView(this);
        rowView.mListener = this;
        rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AttachmentInfo attachmentInfo = new AttachmentInfo();
        attachmentInfo.remoteImgName = remoteImgName;
        rowView.attachmentInfo = attachmentInfo;

        rowView.mDeleteButton.setVisibility(canEditImageAttachments ? View.VISIBLE : View.GONE);
        rowView.updateUI();

        // With two rows present, the new row is inserted at child index 2 + 3 = 5, directly after
        // the existing rows.
        int idx = imageRowViews.size() + imageAttachmentStartRowIdx;
        contentLL.addView(rowView, idx);
        imageRowViews.add(rowView);

        addImageBtn.setEnabled(canEditImageAttachments && imageRowViews.size() < 5);
    }

    @Override
    public void userWantsToViewImage(ImageRowView rowView) {
        if (rowView.attachmentInfo == null) {
            return;
        }

        Intent intent = new Intent(this, ImageViewerActivity.class);
        if (rowView.attachmentInfo.remoteImgName == null) {
            if (rowView.attachmentInfo.originalImageUri == null) {
                intent.putExtra("ImagePath", rowView.attachmentInfo.originalImagePath);
            } else {
                intent.putExtra("OriginalImageUri", rowView.attachmentInfo.originalImageUri.toString());
            }
        } else {
            intent.putExtra("ImageUri", Config.serverImageRootPath + rowView.attachmentInfo.remoteImgName);
        }
        startActivity(intent);
    }

    @Override
    public void userWantsToDeleteImage(ImageRowView rowView) {
        // The row stays highlighted while the dialog is open. Yes removes the row and re-checks
        // Done, and No only clears the highlight.
        rowView.setHighlight(true);

        Util.presentConfirmAlert(this, R.string.deleteSelectedImage, null,
                R.string.yes, R.string.no, (dialog, which) -> {
                    removeImageRow(rowView);
                    updateDoneButtonEnabled();
                }, (dialog, which) -> {
                    rowView.setHighlight(false);
                });
    }

    /**
     * Rebuilds a row from saved attachment info after recreation, keeping its paths, URI, size and
     * remote name as they were.
     */
    void addImageRow(AttachmentInfo attachmentInfo) {
        ImageRowView rowView = new ImageRowView(this);
        rowView.mListener = this;
        rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rowView.attachmentInfo = attachmentInfo;

        rowView.mDeleteButton.setVisibility(canEditImageAttachments ? View.VISIBLE : View.GONE);
        rowView.updateUI();

        int idx = imageRowViews.size() + imageAttachmentStartRowIdx;
        contentLL.addView(rowView, idx);
        imageRowViews.add(rowView);

        addImageBtn.setEnabled(canEditImageAttachments && imageRowViews.size() < 5);
    }

    /**
     * Handles both picker paths. The device picker passes only a URI; the camera passes thumbnail
     * and original paths with a null URI. The spinner is hidden first because
     * onImageDevicePickerDone showed it.
     */
    void addImageRow(Uri originalImageUri, String thumbImagePath, String originalImagePath) {
        hideLoadingSpinner();

        AttachmentInfo attachmentInfo = new AttachmentInfo();
        File file;
        if (originalImageUri == null) {
            attachmentInfo.thumbImagePath = thumbImagePath;
            attachmentInfo.originalImagePath = originalImagePath;

            // Turns the file path into a Uri so that the fallback size lookup below has a URI to
            // work with.
            originalImageUri = Uri.parse(originalImagePath);
            file = new File(originalImagePath);
        } else {
            file = new File(originalImageUri.getPath());
            attachmentInfo.originalImageUri = originalImageUri;
        }

        // Size in KB, rounded up, for example 1500 bytes gives 1500 / 1024.0 = 1.46, which becomes
        // 2. When no file exists at the path, as with a content URI, FileUtils.getFileSize asks
        // through the URI instead.
        long fileSizeKb = file.exists() ? (long) Math.ceil(file.length() / 1024.0) :
                (long) Math.ceil((FileUtils.getFileSize(this, originalImageUri) / 1024.0));

        // A zero result, such as from an empty or unreadable image, shows a toast and adds no row.
        if (fileSizeKb == 0) {
            mThemeUtil.showProminentToast("There's something wrong with the image", this, true);
            return;
        }

        // A bitmap thumbnail is built only for device-picked images, since camera picks already
        // have a thumbnail file.
        if (thumbImagePath == null) {
            attachmentInfo.thumbBitmap = FileUtils.getThumbnail(this, originalImageUri);
        }
        attachmentInfo.sizeKb = fileSizeKb;

        ImageRowView rowView = new ImageRowView(this);
        rowView.mListener = this;
        rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rowView.mDeleteButton.setVisibility(canEditImageAttachments ? View.VISIBLE : View.GONE);

        rowView.attachmentInfo = attachmentInfo;
        rowView.updateUI();

        int idx = imageRowViews.size() + imageAttachmentStartRowIdx;
        contentLL.addView(rowView, idx);
        imageRowViews.add(rowView);

        addImageBtn.setEnabled(canEditImageAttachments && imageRowViews.size() < 5);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check runs only for new questions and only once. On failure the server message, or
        // "Unknown error" when there is none, is stored so that submitQuestion later refuses to
        // send.
        if (editedQuestion == null && !mHasCheckCanAskQuestion) {
            mHasCheckCanAskQuestion = true;
            mWebAPI.checkCanAsksQuestions(this, (oSuccess, oResponse, oErrorCode) -> {
                if (!oSuccess) {
                    mCantAskQuestionErrorMessage = JSONUtil.getString(oResponse, "message", "Unknown error");
                    Util.presentGeneralAlert(this, null, mCantAskQuestionErrorMessage);
                }
            });
        }
    }

    /**
     * Both fields are trimmed, so input made only of spaces counts as empty. For example, "   "
     * becomes "" and Done stays off.
     */
    void updateDoneButtonEnabled() {
        String title = titleET.getText().toString().trim();
        String detail = detailET.getText().toString().trim();

        boolean hasEmptyFields = Util.isStringEmpty(title) || Util.isStringEmpty(detail);
        // Done is enabled only when title and detail are both non-empty, also while editing.
        oDoneButton.setEnabled(!hasEmptyFields);
    }

    /**
     * A value of -1 means no id was given. An edit id that matches no local question falls back to
     * new-question mode with editedQuestionId set to null.
     */
    void setupQuestion(Bundle savedInstanceState) {
        int quotedQuestionId;
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            editedQuestionId = intent.getIntExtra("edited_question_id", -1);
            quotedQuestionId = intent.getIntExtra("quoted_question_id", -1);

        } else {
            editedQuestionId = savedInstanceState.getInt("edited_question_id", -1);
            quotedQuestionId = savedInstanceState.getInt("quoted_question_id", -1);
        }
        if (editedQuestionId == -1) {
            editedQuestionId = null;
        } else {
            editedQuestion = mDb.getQuestionById(editedQuestionId);
            if (editedQuestion == null) {
                editedQuestionId = null;
            }
        }

        // For a new question the draft title and detail are loaded here, and updateQuestionUI sets
        // them again later.
        if (editedQuestion == null) {
            titleET.setText(mDb.miscShared.draftTitle());
            detailET.setText(mDb.miscShared.draftDetail());

            if (quotedQuestionId > -1) {
                quotedQuestion = mDb.getQuestionById(quotedQuestionId);
            }

            // The for-rabbis-wife option is offered to female users by default.
            oShowRabbisWifeOption = (mDb.getCurrentUser().getGender() == GenderType.FEMALE);
            Util.log("oShowRabbisWifeOption1#" + oShowRabbisWifeOption);
            // Falls back to PUBLIC when no draft visibility is stored.
            mVisibilityMode = mDb.miscShared.draftVisibilityMode(VisibilityMode.PUBLIC);

            if (quotedQuestion == null) {
                // A stored for-rabbis-wife draft is reset to PUBLIC when the current user is not
                // offered that option, so the mode never points at a hidden button.
                if (!oShowRabbisWifeOption && mVisibilityMode == VisibilityMode.FOR_RABBIS_WIFE) {
                    mVisibilityMode = VisibilityMode.PUBLIC;
                }
                oCanEditVisibility = true;

            } else {
                // Quoting locks visibility to match the quoted question. A for-rabbis-wife quote
                // forces that mode and shows the option, and any other quote makes the new
                // question PRIVATE.
                oCanEditVisibility = false;

                if (quotedQuestion.for_rabbis_wife) {
                    mVisibilityMode = VisibilityMode.FOR_RABBIS_WIFE;
                    oShowRabbisWifeOption = true;
                    Util.log("oShowRabbisWifeOption2#" + oShowRabbisWifeOption);
                } else {
                    mVisibilityMode = VisibilityMode.PRIVATE;
                }
            }

        } else {
            // Loads the edited question's quoted question when it has a non-negative quoted id.
            if (editedQuestion.quoted_qid != null) {
                int id = editedQuestion.quoted_qid;
                if (id > -1) {
                    quotedQuestion = mDb.getQuestionById(id);
                }
            }

            mVisibilityMode = VisibilityMode.fromDB(editedQuestion.is_private, editedQuestion.for_rabbis_wife);

            // The option is also shown when the edited question is already for-rabbis-wife, so its
            // current mode stays visible even for other users.
            oShowRabbisWifeOption = (mDb.getCurrentUser().getGender() == GenderType.FEMALE) || editedQuestion.for_rabbis_wife;
            Util.log("oShowRabbisWifeOption3#" + oShowRabbisWifeOption);
            // An edited question's visibility can change only while it is PUBLIC. For example, a
            // PRIVATE question stays locked.
            oCanEditVisibility = mVisibilityMode == VisibilityMode.PUBLIC;
        }

        // Hides the button and nulls the field, so updateVisibilityUI and the other callers guard
        // the PRIVATE and PUBLIC cases against a null button.
        if (!oShowRabbisWifeOption) {
            forRabbisWifeRB.setVisibility(View.GONE);
            forRabbisWifeRB = null;
        }
    }

    void updateQuestionUI() {
        if (editedQuestion == null) {
            titleET.setText(mDb.miscShared.draftTitle());
            detailET.setText(mDb.miscShared.draftDetail());

            // Runs after the draft text is set, so Done matches the loaded draft.
            updateDoneButtonEnabled();
            updateAskQuestionScreenTitle();
        } else {
            oSubjectTV.setText(R.string.editQuestion);
            oDoneButton.setText(R.string.update);

            titleET.setText(editedQuestion.title);
            detailET.setText(editedQuestion.detail);

            User user = mDb.getCurrentUser();
            // Editing attachments is allowed for superadmins and for the question's own poster.
            boolean canEdit = user.getType() == UserType.SUPERADMIN ||
                    editedQuestion.poster.uid.equals(user.uid);
            canEditImageAttachments = canEdit;

            addImageBtn.setEnabled(canEdit);
            // The setText calls above fire the text watchers, which enable Done for non-empty
            // text. This line turns it off again, so it stays off until the user changes text,
            // visibility or images.
            oDoneButton.setEnabled(false);

            if (editedQuestion.quoted_qid != null) {
                int id = editedQuestion.quoted_qid;
                if (id > -1) {
                    quotedQuestion = mDb.getQuestionById(id);
                }
            }
        }

        // Runs in both modes, after quotedQuestion has been resolved.
        updateVisibilityUI();
        updateQuotedQuestionUI();
    }

    void updateAskQuestionScreenTitle() {
        if (quotedQuestion == null) {
            oSubjectTV.setText(R.string.askAQuestion);
        } else {
            oSubjectTV.setText(R.string.askQuestionWithQuote);
        }
    }

    /**
     * Selects exactly one visibility button and shows the matching explanation. The PRIVATE and
     * PUBLIC branches check forRabbisWifeRB for null because the field may have been cleared.
     */
    void updateVisibilityUI() {
        if (mVisibilityMode == VisibilityMode.FOR_RABBIS_WIFE) {
            publicRB.setSelected(false);
            privateRB.setSelected(false);
            forRabbisWifeRB.setSelected(true);
            visibilitySCInfoTV.setText(R.string.forRabbisWifeExplanation);
        } else if (mVisibilityMode == VisibilityMode.PRIVATE) {
            publicRB.setSelected(false);
            privateRB.setSelected(true);
            visibilitySCInfoTV.setText(R.string.onlyYouAndRabbisCanSeeThisQuestion);

            if (forRabbisWifeRB != null) {
                forRabbisWifeRB.setSelected(false);
            }
        } else {
            publicRB.setSelected(true);
            privateRB.setSelected(false);
            visibilitySCInfoTV.setText(R.string.otherCanSeeThisQuestion);

            if (forRabbisWifeRB != null) {
                forRabbisWifeRB.setSelected(false);
            }
        }
    }

    void updateQuotedQuestionUI() {
        // Without a quote, the image data is cleared and the whole quoted block is hidden.
        if (quotedQuestion == null) {
            qqImagesRecyclerViewAdapter.setData(null);
            qqContentView.setVisibility(View.GONE);
            return;
        }
        qqContentView.setVisibility(View.VISIBLE);
        qqTheTitleTV.setText(quotedQuestion.title);

        // Detail is shown as plain text unless is_rtf is true, with false used as the fallback.
        if (!Util.isTrue(quotedQuestion.is_rtf, false)) {
            qqTheDetailTV.setText(quotedQuestion.detail);
        } else {
            // CRLF is replaced first so that "a\r\nb" becomes "a<br>b". Reversing the order would
            // leave "a\r<br>b".
            String detailHtml = quotedQuestion.detail.replace("\r\n", "<br>");
            detailHtml = detailHtml.replace("\n", "<br>");

            qqTheDetailTV.setText(Util.fromHtml(detailHtml));

            // Linkify runs only when the detail has no anchor tags, leaving links that already
            // exist as they are.
            if (!Util.isTrue(quotedQuestion.contains_anchor_tag, false)) {
                Linkify.addLinks(qqTheDetailTV, Linkify.ALL);
            }
        }

        if (qqPosterNameTV != null) {
            qqPosterNameTV.setText(quotedQuestion.poster.name);
        }

        if (qqDateTV != null) {
            DateTime createdAt = quotedQuestion.getCreatedAt();
            mThemeUtil.updateDateTV(createdAt, qqDateTV);
        }

        // The label prefers for-rabbis-wife over private. A public quote shows neither the label
        // nor the second dot.
        if (quotedQuestion.for_rabbis_wife) {
            qqVisibilityTV.setVisibility(View.VISIBLE);
            qqVisibilityTV.setText(R.string.forRabbisWife);
            qqTitleDotView2.setVisibility(View.VISIBLE);

        } else if (quotedQuestion.is_private) {
            qqVisibilityTV.setVisibility(View.VISIBLE);
            qqVisibilityTV.setText(R.string.Private);
            qqTitleDotView2.setVisibility(View.VISIBLE);

        } else {
            qqVisibilityTV.setVisibility(View.GONE);
            qqTitleDotView2.setVisibility(View.GONE);
        }

        List<ServerImageInfo> imgInfoArray = quotedQuestion.getImgInfoArray();
        qqImagesRecyclerViewAdapter.setData(imgInfoArray);

        // The image list is hidden when the quoted question has no images.
        if (!imgInfoArray.isEmpty()) {
            qqImageRecyclerView.setVisibility(View.VISIBLE);
        } else {
            qqImageRecyclerView.setVisibility(View.GONE);
        }

        // The listener is set every time a quote is shown. When there is no quote, the method
        // returns before reaching this point.
        View deleteQQButton = mFindViewById(R.id.deleteQQButton);
        deleteQQButton.setOnClickListener(v -> {
            deleteQuotedQuestionButtonClicked();
        });
    }

    void deleteQuotedQuestionButtonClicked() {
        // Yes drops the quote, and No leaves everything unchanged.
        Util.presentConfirmAlert(this, R.string.deleteQuotedQuestion, null,
                R.string.yes, R.string.no, (dialog, which) -> {
                    quotedQuestion = null;
                    onQuotedQuestionDeleted();
                }, null);
    }

    /**
     * Dropping the quote unlocks visibility for a new question. When editing, it unlocks only if
     * the edited question is neither private nor for-rabbis-wife. The current mode itself is not
     * changed.
     */
    void onQuotedQuestionDeleted() {
        oCanEditVisibility = quotedQuestion == null && (editedQuestion == null || (!editedQuestion.is_private &&
                !editedQuestion.for_rabbis_wife));
        updateQuotedQuestionUI();

        // Only the ask screen's title depends on the quote; the edit title stays the same.
        if (editedQuestion == null) {
            updateAskQuestionScreenTitle();
        }
    }

    void initImageRows(Bundle savedInstanceState) {
        // A new question on a fresh start has no rows to build.
        if (editedQuestion == null && savedInstanceState == null) {
            return;
        }

        // On a fresh start the rows come from the edited question's server image names. After
        // recreation the saved rows and deletion list are used instead, for a new question too, so
        // images removed earlier stay removed and picked ones stay.
        if (savedInstanceState == null) {
            for (final String remoteImgName : editedQuestion.getImgNamesArray()) {
                addImageRow(remoteImgName);
            }
        } else {
            if (savedInstanceState.containsKey("shouldDeleteImageNames")) {
                shouldDeleteImageNames = savedInstanceState.getStringArrayList("shouldDeleteImageNames");
            }
            ArrayList<AttachmentInfo> attachmentValues;
            // From API 33 the typed overload of getParcelableArrayList is used; older versions use
            // the untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                attachmentValues = savedInstanceState.getParcelableArrayList("attachmentValues", AttachmentInfo.class);
            } else {
                attachmentValues = savedInstanceState.getParcelableArrayList("attachmentValues");
            }
            if (attachmentValues != null) {
                restoreImageRows(attachmentValues);
            }
        }
    }

    public void onPublicButtonClicked(View view) {
        // Ignored while visibility is locked or when this mode is already selected. Otherwise the
        // mode is set, the buttons are redrawn and Done is re-checked.
        if (!oCanEditVisibility || publicRB.isSelected()) {
            return;
        }
        mVisibilityMode = VisibilityMode.PUBLIC;
        updateVisibilityUI();

        updateDoneButtonEnabled();
    }

    public void onPrivateButtonClicked(View view) {
        if (!oCanEditVisibility || privateRB.isSelected()) {
            return;
        }
        mVisibilityMode = VisibilityMode.PRIVATE;
        updateVisibilityUI();

        updateDoneButtonEnabled();
    }

    public void onForRabbisWifeButtonClicked(View view) {
        if (!oCanEditVisibility || forRabbisWifeRB.isSelected()) {
            return;
        }
        mVisibilityMode = VisibilityMode.FOR_RABBIS_WIFE;
        updateVisibilityUI();

        updateDoneButtonEnabled();
    }

    /**
     * Sends an edit request with the question id, the trimmed text, the question's existing type,
     * the privacy flag, newly picked local images, the server images to delete and the current
     * quote id, which is null after the quote was removed.
     */
    void updateQuestion() {
        String title = titleET.getText().toString().trim();
        String detail = detailET.getText().toString().trim();

        QuestionType type = editedQuestion.getType();
        showLoadingSpinner();

        List<Object> imageInfoArray = getObjects();
        Integer quotedQid = quotedQuestion == null ? null : quotedQuestion.qid;
        boolean isPrivate = VisibilityMode.isPrivate(mVisibilityMode);

        mWebAPI.editQuestion(this,
                editedQuestion.qid,
                title, detail,
                type.value,
                isPrivate,
                imageInfoArray,
                shouldDeleteImageNames,
                quotedQid,
                (success, oResponse, oErrorCode) -> {
                    // The spinner is hidden before the visibility check, so it does not stay up
                    // when the response arrives while the activity is hidden.
                    hideLoadingSpinner();

                    // A response that arrives while the activity is hidden only resets the Done
                    // guard and skips all processing.
                    if (!MyApplication.isActivityVisible()) {
                        mIsClickingDoneButton = false;
                        return;
                    }

                    if (success) {
                        // Stores the returned question locally and points editedQuestion at it
                        // before finishing. A missing or unparsable question still finishes with
                        // RESULT_OK.
                        JSONObject questionJSON = JSONUtil.getObject(oResponse, "question");
                        if (questionJSON != null) {
                            JSONObject quotedJSON = JSONUtil.getObject(oResponse, "quotedQuestion");
                            QuestionResultCreate result = Question.createFromJSON(
                                    mDb, questionJSON, quotedJSON, false, true);
                            if (result != null) {
                                editedQuestion = result.question;
                            }
                        }
                        didSubmitQuestion();

                    } else {
                        String errorMessage = JSONUtil.getString(oResponse, "message", "Unknown error");
                        Util.presentErrorAlert(this, errorMessage);
                        mIsClickingDoneButton = false;
                    }
                });
    }

    /**
     * Sends nothing while the server check has failed. The question type comes from the current
     * user's getCustom().
     */
    void submitQuestion() {
        if (Util.isStringEmpty(mCantAskQuestionErrorMessage)) {
            String title = titleET.getText().toString().trim();
            String detail = detailET.getText().toString().trim();
            User user = mDb.getCurrentUser();
            QuestionType questionType = user.getCustom();

            showLoadingSpinner();

            List<Object> imageInfoArray = getObjects();
            Integer quotedQid = quotedQuestion == null ? null : quotedQuestion.qid;
            boolean isPrivate = VisibilityMode.isPrivate(mVisibilityMode);
            boolean forRabbisWife = VisibilityMode.isForRabbisWife(mVisibilityMode);

            mWebAPI.submitQuestion(this, questionType.value, isPrivate, forRabbisWife,
                    title, detail, imageInfoArray, quotedQid,
                    (success, oResponse, oErrorCode) -> {
                        hideLoadingSpinner();

                        if (!MyApplication.isActivityVisible()) {
                            mIsClickingDoneButton = false;
                            return;
                        }

                        if (success) {
                            JSONObject questionJSON = JSONUtil.getObject(oResponse, "question");
                            if (questionJSON != null) {
                                JSONObject quotedJSON = JSONUtil.getObject(oResponse, "quotedQuestion");
                                Question.createFromJSON(
                                        mDb, questionJSON, quotedJSON, false, true);
                            }
                            // The draft is cleared and further saving is switched off before
                            // finish() triggers onPause.
                            clearDraft();
                            oShouldSaveDraft = false;

                            didSubmitQuestion();

                        } else {
                            String errorMessage = JSONUtil.getString(oResponse, "message", "Unknown error");
                            Util.presentErrorAlert(this, errorMessage);
                            // On failure the draft is saved so the typed text survives leaving the
                            // screen.
                            saveDraft();
                            mIsClickingDoneButton = false;
                        }
                    });


        } else {
            Util.presentGeneralAlert(this, null, mCantAskQuestionErrorMessage);
            mIsClickingDoneButton = false;
        }
    }

    /**
     * Collects the upload sources of rows that have a local image, preferring the URI over the
     * file path. Server-image rows are skipped. It returns null, not an empty list, when no row
     * qualifies. For example, rows [server, uri, path] give [uri, path].
     */
    private List<Object> getObjects() {
        List<Object> imageInfoArray = null;
        if (!imageRowViews.isEmpty()) {
            for (ImageRowView rowView : imageRowViews) {
                if (rowView.attachmentInfo == null) {
                    continue;
                }
                if (rowView.attachmentInfo.originalImagePath != null || rowView.attachmentInfo.originalImageUri != null) {
                    if (imageInfoArray == null) {
                        imageInfoArray = new ArrayList<>();
                    }
                    if (rowView.attachmentInfo.originalImageUri != null) {
                        imageInfoArray.add(rowView.attachmentInfo.originalImageUri);
                    } else {
                        imageInfoArray.add(rowView.attachmentInfo.originalImagePath);
                    }
                }
            }
        }
        return imageInfoArray;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("shouldDeleteImageNames", shouldDeleteImageNames);

        ArrayList<AttachmentInfo> attachmentValues = new ArrayList<>();
        for (ImageRowView rowView : imageRowViews) {
            if (rowView.attachmentInfo != null) {
                attachmentValues.add(rowView.attachmentInfo);
            }
        }
        outState.putParcelableArrayList("attachmentValues", attachmentValues);
        if (editedQuestion != null) {
            outState.putInt("edited_question_id", editedQuestion.qid);
        }
        if (quotedQuestion != null) {
            outState.putInt("quoted_question_id", quotedQuestion.qid);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void myOnBackPressed() {
        Util.dismissKeyboard(this);
        removeImageRowsFiles();

        saveDraft();
        super.myOnBackPressed();
    }

    void didSubmitQuestion() {
        // Signals the caller that a question was created or updated.
        setResult(RESULT_OK);
        finish();
    }

    public void doneButtonClicked(View view) {
        // This guard stops double submits. It is reset on failure, on the server check's refusal,
        // or when the response arrives while the activity is hidden. On success the activity
        // finishes.
        if (mIsClickingDoneButton) {
            return;
        }
        // Set before dispatching, so a second tap is ignored while a request is in flight.
        mIsClickingDoneButton = true;

        Util.dismissKeyboard(this);

        if (editedQuestion == null) {
            submitQuestion();
        } else {
            updateQuestion();
        }
    }

    public void cancelButtonClicked(View view) {
        // No draft is written here directly, but onPause still runs saveDraft during finish().
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPause() {
        // Every pause stores the draft, subject to the checks in saveDraft.
        saveDraft();
        super.onPause();
    }

    void saveDraft() {
        // Nothing is written when editing or after a successful submit. The stored text is
        // trimmed.
        if (editedQuestionId != null || !oShouldSaveDraft) {
            return;
        }
        String title = titleET.getText().toString().trim();
        String detail = detailET.getText().toString().trim();

        mDb.miscShared.setDraftTitle(title);
        mDb.miscShared.setDraftDetail(detail);
        mDb.miscShared.setDraftVisibilityMode(mVisibilityMode);
    }

    /**
     * Resets the draft to empty text with PUBLIC visibility.
     */
    void clearDraft() {
        mDb.miscShared.setDraftTitle("");
        mDb.miscShared.setDraftDetail("");
        mDb.miscShared.setDraftVisibilityMode(VisibilityMode.PUBLIC);
    }

    void addImageBtnClicked() {
        Util.dismissKeyboard(this);

        Handler handler = new Handler(Looper.getMainLooper());
        // Waits 250 ms on the main thread after dismissing the keyboard before showing the image
        // source options.
        handler.postDelayed(this::presentAddImageOptions, 250);
    }

    @Override
    protected void onImageDevicePickerDone(Uri uri) {
        super.onImageDevicePickerDone(uri);

        showLoadingSpinner();
        addImageRow(uri, null, null);
        updateDoneButtonEnabled();
    }

    @Override
    protected void onImageCameraPickerDone(List<ChosenImage> oImages) {
        // One row is added per camera image, and each addImageRow call hides the spinner. Done is
        // re-checked once all rows are added.
        for (ChosenImage image : oImages) {
            addImageRow(null, image.getThumbnailPath(), image.getOriginalPath());
        }
        updateDoneButtonEnabled();
        super.onImageCameraPickerDone(oImages);
    }
}

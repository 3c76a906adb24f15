/*
 * Writes a response to a question and sends it with up to five images. The screen's state is
 * mQuestion, mResponseText and mAttachments, and buildRows turns them into mRows every time. The
 * picker callbacks add attachments through addAttachment, which rebuilds the rows. detailETChanged
 * keeps the text and the Send button's state in step. send posts the text and images, stores the
 * returned question and answer, and finishes with RESULT_OK.
 */
package com.melbevel.italian.main.answer_list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.melbevel.italian.BaseActivity;
import com.melbevel.italian.FileUtils;
import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.Config;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.model.User;
import com.melbevel.italian.main.AttachmentInfo;
import com.melbevel.italian.main.ServerImageInfo;
import com.melbevel.italian.main.ask_edit_question.ImageViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * A rabbi's answer to a question, or its asker's follow-up, with up to five images: the question,
 * its answers so far, the editor and the attachments, and Send.
 */
public class RespondActivity extends BaseActivity implements RespondRecyclerViewAdapter.AdapterListener {
    public static final String QUESTION_ID = "question_id";
    /**
     * Caps attachments at five, both in the editor's canAddAttachment and in userClicksAddImage.
     */
    private static final int MAX_ATTACHMENTS = 5;

    private Question mQuestion;
    private boolean mIsAsker;
    /**
     * Starts empty and stays in step with the editor through detailETChanged. buildRows passes it
     * back so the typed text survives a rebuild.
     */
    private String mResponseText = "";
    private final List<AttachmentInfo> mAttachments = new ArrayList<>();
    private final List<RespondCellInfo> mRows = new ArrayList<>();
    private RespondRecyclerViewAdapter mAdapter;
    private Button mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respond);
        registerImageDevicePickerLauncher();

        mQuestion = mDb.getQuestionById(getIntent().getIntExtra(QUESTION_ID, -1));
        User me = mDb.getCurrentUser();
        mIsAsker = mQuestion.poster != null && mQuestion.poster.uid.equals(me.uid);
        ((TextView) findViewById(R.id.subjectTV)).setText(mIsAsker ? R.string.yourRespond : R.string.answer);
        mSendButton = findViewById(R.id.sendButton);
        // Send stays disabled until detailETChanged reports non-empty text.
        mSendButton.setEnabled(false);
        mSendButton.setOnClickListener(v -> send());

        ThemeUtil.calculateImageAttachmentOneRowHeight(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RespondRecyclerViewAdapter(mThemeUtil, mDb, mSettings, mRows, this, this);
        recyclerView.setAdapter(mAdapter);
        buildRows();
    }

    /**
     * Row order: question, stored answers, editor, one row per attachment, then a spacer. With two
     * answers and three attachments that is 1 + 2 + 1 + 3 + 1 = 8 rows, and the attachment rows
     * sit at positions 4 to 6.
     */
    private void buildRows() {
        mRows.clear();
        RespondCellInfo question = new RespondCellInfo(RespondCellInfo.Type.Question);
        question.question = mQuestion;
        question.quotedQuestion = mDb.getQuestionById(mQuestion.quoted_qid);
        mRows.add(question);
        for (Answer answer : mDb.getAnswers(mQuestion.qid)) {
            RespondCellInfo row = new RespondCellInfo(RespondCellInfo.Type.Answer);
            row.answer = answer;
            row.answerWithoutDisclaimer = answer.detail;
            mRows.add(row);
        }
        RespondCellInfo editor = new RespondCellInfo(RespondCellInfo.Type.Respond);
        editor.responseText = mResponseText;
        // False once five images are attached.
        editor.canAddAttachment = mAttachments.size() < MAX_ATTACHMENTS;
        editor.isAsker = mIsAsker;
        mRows.add(editor);
        for (AttachmentInfo attachment : mAttachments) {
            RespondCellInfo row = new RespondCellInfo(RespondCellInfo.Type.AttachmentRow);
            row.attachmentInfo = attachment;
            mRows.add(row);
        }
        mRows.add(new RespondCellInfo(RespondCellInfo.Type.EmptySpacing));
        mAdapter.notifyDataSetChanged();
    }

    private void addAttachment(AttachmentInfo attachment) {
        // Sizes are rounded up to whole KB, so a non-negative size gives 0 only when the file has
        // zero bytes. Such an image is refused with a toast and not added.
        if (attachment.sizeKb == 0) {
            mThemeUtil.showProminentToast("There's something wrong with the image", this, true);
            return;
        }
        mAttachments.add(attachment);
        buildRows();
    }

    @Override
    protected void onImageDevicePickerDone(Uri uri) {
        super.onImageDevicePickerDone(uri);
        AttachmentInfo attachment = new AttachmentInfo();
        attachment.originalImageUri = uri;
        // For example, 1 byte gives ceil(1 / 1024.0) = 1 KB, and 2049 bytes give 3 KB.
        attachment.sizeKb = (long) Math.ceil(FileUtils.getFileSize(this, uri) / 1024.0);
        attachment.thumbBitmap = FileUtils.getThumbnail(this, uri);
        addAttachment(attachment);
    }

    @Override
    protected void onImageCameraPickerDone(List<ChosenImage> images) {
        // The camera picker can return several images. Each goes through addAttachment and causes
        // its own rebuild.
        for (ChosenImage image : images) {
            AttachmentInfo attachment = new AttachmentInfo();
            attachment.originalImagePath = image.getOriginalPath();
            attachment.thumbImagePath = image.getThumbnailPath();
            // File.length returns 0 for a missing file, so a missing original is refused in
            // addAttachment.
            attachment.sizeKb = (long) Math.ceil(new File(image.getOriginalPath()).length() / 1024.0);
            addAttachment(attachment);
        }
        super.onImageCameraPickerDone(images);
    }

    private void send() {
        List<Object> images = new ArrayList<>();
        for (AttachmentInfo attachment : mAttachments) {
            // Each image is sent as its content Uri when there is one, otherwise as its file path,
            // so the list mixes Uri and String.
            images.add(attachment.originalImageUri != null ? attachment.originalImageUri : attachment.originalImagePath);
        }
        // Send is disabled and a spinner shown while the request runs. Send is enabled again only
        // if the request fails.
        mSendButton.setEnabled(false);
        showLoadingSpinner();
        mWebAPI.submitAnswer(this, mQuestion.qid, mResponseText, images, (success, response, errorCode) -> {
            hideLoadingSpinner();
            if (!success) {
                mSendButton.setEnabled(true);
                Util.presentErrorAlert(this, JSONUtil.getString(response, "message", "Unknown error"));
                return;
            }
            // The id is read before the returned question is stored, and the new answer is linked
            // to that question by it.
            Integer qid = mQuestion.qid;
            Question.createFromJSON(mDb, JSONUtil.getObject(response, "question"), JSONUtil.getObject(response, "quotedQuestion"), false, true);
            Answer.createFromJSON(mDb, qid, JSONUtil.getObject(response, "answer"));
            // RESULT_OK makes AnswersActivity's launcher reload the question.
            setResult(RESULT_OK);
            finish();
        });
    }

    public void cancelButtonClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    // MARK: - Adapter listener

    @Override
    public void userClicksAddImage() {
        // Below the cap, this closes the keyboard and shows the image source options. At five
        // images the tap does nothing.
        if (mAttachments.size() < MAX_ATTACHMENTS) {
            Util.dismissKeyboard(this);
            presentAddImageOptions();
        }
    }

    @Override
    public void userWantsToViewRemoteImage(ServerImageInfo serverImageInfo) {
        startActivity(new Intent(this, ImageViewerActivity.class)
                .putExtra("ImageUri", Config.serverImageRootPath + serverImageInfo.imgName));
    }

    @Override
    public void userWantsToViewLocalImage(AttachmentInfo attachmentInfo) {
        Intent intent = new Intent(this, ImageViewerActivity.class);
        if (attachmentInfo.originalImageUri != null) {
            intent.putExtra("OriginalImageUri", attachmentInfo.originalImageUri.toString());
        } else {
            intent.putExtra("ImagePath", attachmentInfo.originalImagePath);
        }
        startActivity(intent);
    }

    @Override
    public void userWantsToDeleteAttachment(@NonNull RespondRecyclerViewAdapter.AttachmentCell cell, int linearizeIndex) {
        // The row stays highlighted while the confirm dialog is open. "No" clears the highlight,
        // and "Yes" removes the attachment and rebuilds the list, which draws the rows again.
        cell.setHighlight(true);
        Util.presentConfirmAlert(this, R.string.deleteSelectedImage, null, R.string.yes, R.string.no, (dialog, which) -> {
            // linearizeIndex is a position in mRows. The attachment is removed by object, so its
            // index in mAttachments does not matter.
            mAttachments.remove(mRows.get(linearizeIndex).attachmentInfo);
            buildRows();
        }, (dialog, which) -> cell.setHighlight(false));
    }

    @Override
    public void detailETChanged(String detail) {
        mResponseText = detail;
        // Any non-empty text enables Send, including text of spaces only.
        mSendButton.setEnabled(!detail.isEmpty());
    }
}

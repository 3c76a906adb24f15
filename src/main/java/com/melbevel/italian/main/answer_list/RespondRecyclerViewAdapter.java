/*
 * Shows a question thread and a reply form in one RecyclerView. Each RespondCellInfo row carries a
 * type value, and getItemViewType, onCreateViewHolder and onBindViewHolder all dispatch on that
 * value. It picks a question, answer, reply-editor or attachment-thumbnail holder, or an empty
 * spacer for any other value. Cells pass image taps, attachment deletions, add-image clicks and
 * typed reply text to the AdapterListener given at construction. The constructor must run before
 * any cell is made, because it fills the shared static image-row sizes and the type-badge
 * drawables and colors that the cells read.
 */
package com.melbevel.italian.main.answer_list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.BaseActivity;
import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.Config;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MySettings;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.types.QuestionStatus;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.main.AttachmentInfo;
import com.melbevel.italian.main.ImagesRecyclerViewAdapter;
import com.melbevel.italian.main.ServerImageInfo;
import com.melbevel.italian.main.SpacesItemDecoration;
import com.melbevel.italian.main.question_list.EmptySpacingCell;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Binds RespondCellInfo rows to four kinds of holder by each row's type value; unknown types
 * become empty spacer cells that are never bound.
 */
public class RespondRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks the cells use to reach the hosting screen; the adapter does not change its own
     * data in response to any of them.
     */
    public interface AdapterListener {
        void userClicksAddImage();
        void userWantsToViewRemoteImage(ServerImageInfo serverImageInfo);
        void userWantsToViewLocalImage(AttachmentInfo attachmentInfo);
        void userWantsToDeleteAttachment(@NonNull AttachmentCell cell, int linearizeIndex);
        void detailETChanged(String detail);
    }

    /**
     * Thumbnail row for a reply attachment, with a size label and a delete button; it keeps the
     * row it was last bound to so clicks can report it.
     */
    public class AttachmentCell extends RecyclerView.ViewHolder {
        public View rootView;
        Context mContext;
        ImageView mImageView;
        TextView mSizeTV;
        ImageButton mDeleteButton;
        /**
         * Set by customizeWithInfo; the click handlers read it, so they rely on the cell having
         * been bound first.
         */
        public RespondCellInfo info;
        final RespondRecyclerViewAdapter mAdapter;
        /**
         * The adapter position passed at the last bind, handed back to the listener when the
         * delete button is tapped.
         */
        int mLinearizeDataIndex;

        AttachmentCell(View view, @NonNull RespondRecyclerViewAdapter adapter, Context context) {
            super(view);
            mAdapter = adapter;
            mContext = context;
            rootView = view;
            mImageView = view.findViewById(R.id.theImageView);
            mSizeTV = view.findViewById(R.id.sizeKb);

            mDeleteButton = view.findViewById(R.id.deleteImgButton);
            mDeleteButton.setOnClickListener(v -> {
                // Passes this holder along with the stored index, so the listener can act on both
                // the cell and the data row.
                mAdapter.mListener.userWantsToDeleteAttachment(this, mLinearizeDataIndex);
            });

            // Tapping the whole cell opens the local image viewer; a row without attachment info
            // ignores the tap.
            view.setOnClickListener(v -> {
                AttachmentInfo attachmentInfo = info.attachmentInfo;
                if (attachmentInfo == null) return;
                mAdapter.mListener.userWantsToViewLocalImage(attachmentInfo);
            });
        }

        /**
         * Stores the row and its position first, so the click handlers see the new row even when
         * the early return below skips the visual update.
         */
        void customizeWithInfo(@NonNull RespondCellInfo info, int dataLinearizeIndex) {
            this.info = info;
            mLinearizeDataIndex = dataLinearizeIndex;
            if (this.info.attachmentInfo == null) return;

            AttachmentInfo attachmentInfo = this.info.attachmentInfo;
            // Thumbnail sources are tried in order of preference: an in-memory bitmap, then a
            // local thumbnail file, then the full local image, and then the server copy. If none
            // exists, the image is cleared so a recycled cell does not show the wrong picture. A
            // server load still pending for the cell's previous row is cancelled first.
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            if (attachmentInfo.thumbBitmap != null) {
                mImageView.setImageBitmap(attachmentInfo.thumbBitmap);
            } else if (attachmentInfo.thumbImagePath != null) {
                Uri imgUri = Uri.fromFile(new File(attachmentInfo.thumbImagePath));
                mImageView.setImageURI(imgUri);
            } else if (attachmentInfo.originalImagePath != null) {
                Uri imgUri = Uri.fromFile(new File(attachmentInfo.originalImagePath));
                mImageView.setImageURI(imgUri);
            }  else if (attachmentInfo.remoteImgName != null) {
                ImageLoader.getInstance().displayImage(Config.serverImageRootPath + attachmentInfo.remoteImgName, mImageView);
            } else {
                mImageView.setImageDrawable(null);
            }

            // A negative sizeKb clears the label. Zero and larger values are formatted through the
            // sizeKB string resource.
            if (attachmentInfo.sizeKb >= 0) {
                String sizeString = String.format(itemView.getResources().getString(R.string.sizeKB), attachmentInfo.sizeKb);
                mSizeTV.setText(sizeString);
            } else {
                mSizeTV.setText("");
            }
            // INVISIBLE rather than GONE keeps the button's space, so thumbnails line up whether
            // or not they can be deleted.
            if (attachmentInfo.canDeleteAttachment) {
                mDeleteButton.setVisibility(View.VISIBLE);
            } else {
                mDeleteButton.setVisibility(View.INVISIBLE);
            }
            // Clears any highlight a recycled holder may still carry from an earlier row.
            setHighlight(false);
        }

        /**
         * Highlighting only works when the context is a BaseActivity, because the colors come from
         * its mThemeUtil; with any other context the background is left as it was.
         */
        void setHighlight(Boolean highlight) {
            if (mContext instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity)mContext;
                ThemeUtil themeUtil = activity.mThemeUtil;
                if (highlight) {
                    rootView.setBackgroundColor(themeUtil.colorControlHighlight());
                } else {
                    rootView.setBackgroundColor(themeUtil.baseBackgroundColor(true));
                }
            }
        }
    }


    /**
     * Shows the asked question, and optionally a quoted earlier question, each with its own
     * horizontal strip of server images. It also acts as the image adapters' listener, forwarding
     * image taps to the outer listener.
     */
    public class QuestionCell extends RecyclerView.ViewHolder implements ImagesRecyclerViewAdapter.AdapterListener {
        public final View rootView;
        QuestionStatus questionStatus;
        final TextView visibilityTV;
        final View titleDotView2;
        final TextView posterNameTV;
        final TextView dateTV;
        final TextView theTitleTV;
        final TextView theDetailTV;

        final TextView typeIndicatorTV;

        final RecyclerView imageRecyclerView;
        final com.melbevel.italian.main.ImagesRecyclerViewAdapter imagesRecyclerViewAdapter;

        final LinearLayout qqContentView;
        final TextView qqVisibilityTV;
        final View qqTitleDotView2;
        final TextView qqPosterNameTV;
        final TextView qqDateTV;
        final TextView qqTheTitleTV;
        final TextView qqTheDetailTV;

        final RecyclerView qqImageRecyclerView;
        final com.melbevel.italian.main.ImagesRecyclerViewAdapter qqImagesRecyclerViewAdapter;

        final RespondRecyclerViewAdapter mAdapter;

        /**
         * Hides the save button, ask button and category row, which this layout shares with other
         * screens. The quoted-question views are null-checked because a layout may lack them.
         */
        QuestionCell(View view, @NonNull RespondRecyclerViewAdapter adapter, Context context) {
            super(view);
            rootView = view;
            visibilityTV = view.findViewById(R.id.visibilityTV);
            titleDotView2 = view.findViewById(R.id.titleDotView2);
            posterNameTV = view.findViewById(R.id.posterNameTV);
            dateTV = view.findViewById(R.id.dateTV);

            theTitleTV = view.findViewById(R.id.theTitleTV);
            theDetailTV = view.findViewById(R.id.theDetailTV);
            // The link movement method makes URL spans in the detail text clickable; without it,
            // links set by fromHtml or Linkify would not respond to taps.
            theDetailTV.setMovementMethod(LinkMovementMethod.getInstance());
            mSettings.setFontSize(theDetailTV);

            LinearLayout saveButton = view.findViewById(R.id.saveButton);
            saveButton.setVisibility(View.GONE);

            ImageButton askTV = view.findViewById(R.id.askTV);
            if (askTV != null) {
                askTV.setVisibility(View.GONE);
            }

            typeIndicatorTV = view.findViewById(R.id.typeIndicatorTV);

            LinearLayout categoryContainer = view.findViewById(R.id.categoryContainer);
            categoryContainer.setVisibility(View.GONE);

            imageRecyclerView = view.findViewById(R.id.imageRecyclerView);
            imageRecyclerView.addItemDecoration(new SpacesItemDecoration(kImageAttachmentCellSpacingPx));
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The strip height is forced to the one-row height worked out in
            // calculateImageAttachmentOneRowHeight, so thumbnails are square cells of that same
            // size.
            ViewGroup.LayoutParams layoutParams = imageRecyclerView.getLayoutParams();
            layoutParams.height = kImageAttachmentOneRowHeightPx;
            imageRecyclerView.setLayoutParams(layoutParams);
            imagesRecyclerViewAdapter = new com.melbevel.italian.main.ImagesRecyclerViewAdapter(this, kImageAttachmentCellDimensionPx);
            imageRecyclerView.setAdapter(imagesRecyclerViewAdapter);

            qqContentView = view.findViewById(R.id.qqContentView);
            qqVisibilityTV = view.findViewById(R.id.qqVisibilityTV);
            qqTitleDotView2 = view.findViewById(R.id.qqTitleDotView2);
            qqPosterNameTV = view.findViewById(R.id.qqPosterNameTV);
            qqDateTV = view.findViewById(R.id.qqDateTV);
            qqTheTitleTV = view.findViewById(R.id.qqTheTitleTV);
            qqTheDetailTV = view.findViewById(R.id.qqTheDetailTV);
            if (qqTheDetailTV != null) {
                qqTheDetailTV.setMovementMethod(LinkMovementMethod.getInstance());
                mSettings.setFontSize(qqTheDetailTV);
            }

            qqImageRecyclerView = view.findViewById(R.id.qqImageRecyclerView);
            if (qqImageRecyclerView != null) {
                // The quoted strip takes its spacing and sizes from ThemeUtil's static fields, not
                // from this adapter's private static fields.
                qqImageRecyclerView.addItemDecoration(new SpacesItemDecoration(ThemeUtil.kImageAttachmentCellSpacingPx));
                qqImageRecyclerView.setHasFixedSize(true);
                qqImageRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                ViewGroup.LayoutParams qqLayoutParams = qqImageRecyclerView.getLayoutParams();
                qqLayoutParams.height = ThemeUtil.kImageAttachmentOneRowHeightPx;
                qqImageRecyclerView.setLayoutParams(qqLayoutParams);
                qqImagesRecyclerViewAdapter = new com.melbevel.italian.main.ImagesRecyclerViewAdapter(this, ThemeUtil.kImageAttachmentCellDimensionPx);
                qqImageRecyclerView.setAdapter(qqImagesRecyclerViewAdapter);
            } else {
                qqImagesRecyclerViewAdapter = null;
            }

            mAdapter = adapter;
        }

        /**
         * Fills the main question first. For notifications it stops after title, detail, date and
         * images, leaving the visibility label, type badge and quoted block untouched.
         */
        void customizeWithInfo(RespondCellInfo info) {
            Question childQuestion = info.question;
            questionStatus = childQuestion.getStatus();

            posterNameTV.setText(childQuestion.poster.name);
            theTitleTV.setText(childQuestion.title);

            if (!Util.isTrue(childQuestion.is_rtf, false)) {
                theDetailTV.setText(childQuestion.detail);
            } else {
                // Replaces CRLF before lone LF so each Windows line break becomes exactly one
                // <br>. For example, "a\r\nb" becomes "a<br>b" and not "a\r<br>b".
                final String htmlString = childQuestion.detail.replace("\r\n", "<br>").replace("\n", "<br>");
                theDetailTV.setText(Util.fromHtml(htmlString));
                // Linkify runs only when the HTML has no anchor tags, so links written as anchors
                // keep their own targets and are not rescanned.
                if (!Util.isTrue(childQuestion.contains_anchor_tag, false)) {
                    Linkify.addLinks(theDetailTV, Linkify.ALL);
                }
            }

            DateTime questionDate = childQuestion.getCreatedAt();
            mThemeUtil.updateDateTV(questionDate, dateTV);

            List<ServerImageInfo> imgInfoArray = childQuestion.getImgInfoArray();
            imagesRecyclerViewAdapter.setData(imgInfoArray);
            // An empty image list hides the strip completely (GONE) so it takes no space.
            if (imgInfoArray.size() > 0) {
                imageRecyclerView.setVisibility(View.VISIBLE);
            } else {
                imageRecyclerView.setVisibility(View.GONE);
            }

            if (childQuestion.isItNotification()) {
                return;
            }
            // for_rabbis_wife is checked before is_private, so a question flagged both ways shows
            // only the forRabbisWife label.
            if (childQuestion.for_rabbis_wife) {
                visibilityTV.setText(R.string.forRabbisWife);
                visibilityTV.setVisibility(View.VISIBLE);
                titleDotView2.setVisibility(View.VISIBLE);
            } else if (childQuestion.is_private) {
                visibilityTV.setText(R.string.Private);
                visibilityTV.setVisibility(View.VISIBLE);
                titleDotView2.setVisibility(View.VISIBLE);
            } else {
                visibilityTV.setVisibility(View.GONE);
                titleDotView2.setVisibility(View.GONE);
            }

            // SEPHARDIC and ASHKENAZI get their own badges. Every other type value falls to the
            // italiano badge.
            if (childQuestion.getType() == QuestionType.SEPHARDIC) {
                typeIndicatorTV.setBackground(sephardicDrawable);
                typeIndicatorTV.setTextColor(sephardicColor);
                typeIndicatorTV.setText(R.string.sephardic);

            } else if (childQuestion.getType() == QuestionType.ASHKENAZI) {
                typeIndicatorTV.setText(R.string.ashkenazi);
                typeIndicatorTV.setTextColor(ashkenaziColor);
                typeIndicatorTV.setBackground(ashkenaziDrawable);

            } else {
                typeIndicatorTV.setText(R.string.italiano);
                typeIndicatorTV.setTextColor(italianoColor);
                typeIndicatorTV.setBackground(italianoDrawable);
            }

            Question quotedQuestion = info.quotedQuestion;
            // With no quoted question, the quoted strip's data is cleared so a recycled holder
            // shows no images from an earlier row.
            if (quotedQuestion == null) {
                qqImagesRecyclerViewAdapter.setData(null);
                qqContentView.setVisibility(View.GONE);
                return;
            }

            qqContentView.setVisibility(View.VISIBLE);
            qqTheTitleTV.setText(quotedQuestion.title);
            // The quoted detail follows the same plain/RTF rule as the main detail above.
            if (!Util.isTrue(quotedQuestion.is_rtf, false)) {
                qqTheDetailTV.setText(quotedQuestion.detail);
            } else {
                final String htmlString = quotedQuestion.detail.replace("\r\n", "<br>").replace("\n", "<br>");
                qqTheDetailTV.setText(Util.fromHtml(htmlString));
                if (!Util.isTrue(quotedQuestion.contains_anchor_tag, false)) {
                    Linkify.addLinks(qqTheDetailTV, Linkify.ALL);
                }
            }

            // Poster name and date are set only when the layout has those views.
            if (qqPosterNameTV != null) {
                qqPosterNameTV.setText(quotedQuestion.poster.name);
            }

            if (qqDateTV != null) {
                DateTime qqDate = quotedQuestion.getCreatedAt();
                mThemeUtil.updateDateTV(qqDate, qqDateTV);
            }

            // The question dot view, and the visibility text view
            if (quotedQuestion.for_rabbis_wife) {
                qqVisibilityTV.setText(R.string.forRabbisWife);
                qqVisibilityTV.setVisibility(View.VISIBLE);
                qqTitleDotView2.setVisibility(View.VISIBLE);

            } else if (quotedQuestion.is_private) {
                qqVisibilityTV.setText(R.string.Private);
                qqVisibilityTV.setVisibility(View.VISIBLE);
                qqTitleDotView2.setVisibility(View.VISIBLE);

            } else {
                qqVisibilityTV.setVisibility(View.GONE);
                qqTitleDotView2.setVisibility(View.GONE);
            }

            List<ServerImageInfo> quotedQImgInfoArray = quotedQuestion.getImgInfoArray();
            qqImagesRecyclerViewAdapter.setData(quotedQImgInfoArray);
            if (quotedQImgInfoArray.size() > 0) {
                qqImageRecyclerView.setVisibility(View.VISIBLE);
            } else {
                qqImageRecyclerView.setVisibility(View.GONE);
            }
        }

        // MARK: - Image adapter listener
        @Override
        public void userWantsToViewImage(ServerImageInfo imgInfo) {
            // Forwards to the outer adapter's listener. The same handler serves both the main and
            // the quoted image strips.
            mListener.userWantsToViewRemoteImage(imgInfo);
        }
    }

    /**
     * Shows one answer with its poster, date, text, image strip and a verified mark.
     */
    public class AnswerCell extends RecyclerView.ViewHolder implements ImagesRecyclerViewAdapter.AdapterListener {
        public final View rootView;
        final TextView posterNameTV;
        final TextView dateTV;
        final TextView theDetailTV;
        final ImageView verifiedIV;
        final RecyclerView imageRecyclerView;
        final ImagesRecyclerViewAdapter imagesRecyclerViewAdapter;
        final RespondRecyclerViewAdapter mAdapter;

        AnswerCell(View view, @NonNull RespondRecyclerViewAdapter adapter, Context context) {
            super(view);
            rootView = view;
            posterNameTV = view.findViewById(R.id.posterNameTV);
            dateTV = view.findViewById(R.id.dateTV);

            theDetailTV = view.findViewById(R.id.theDetailTV);
            theDetailTV.setMovementMethod(LinkMovementMethod.getInstance());
            mSettings.setFontSize(theDetailTV);

            verifiedIV = view.findViewById(R.id.verifiedIV);
            mAdapter = adapter;

            imageRecyclerView = view.findViewById(R.id.imageRecyclerView);
            imageRecyclerView.addItemDecoration(new SpacesItemDecoration(kImageAttachmentCellSpacingPx));
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            ViewGroup.LayoutParams layoutParams = imageRecyclerView.getLayoutParams();
            layoutParams.height = kImageAttachmentOneRowHeightPx;
            imageRecyclerView.setLayoutParams(layoutParams);
            imagesRecyclerViewAdapter = new ImagesRecyclerViewAdapter(this, kImageAttachmentCellDimensionPx);
            imageRecyclerView.setAdapter(imagesRecyclerViewAdapter);
        }

        // MARK: - Image adapter listener
        @Override
        public void userWantsToViewImage(ServerImageInfo imgInfo) {
            mListener.userWantsToViewRemoteImage(imgInfo);
        }

        /**
         * The text comes from the row's answerWithoutDisclaimer rather than from the Answer
         * itself, so the caller decides what text is shown.
         */
        void customizeWithInfo(RespondCellInfo infoToConfigure) {

            Answer answer = infoToConfigure.answer;

            posterNameTV.setText(answer.poster.name);
            DateTime date = answer.getCreatedAt();
            mThemeUtil.updateDateTV(date, dateTV);

            if (!Util.isTrue(answer.is_rtf, false)) {
                // non rtf content
                theDetailTV.setText(infoToConfigure.answerWithoutDisclaimer);

            } else {
                // rtf
                final String htmlString = infoToConfigure.answerWithoutDisclaimer.replace("\r\n", "<br>").replace("\n", "<br>");
                theDetailTV.setText(Util.fromHtml(htmlString));
                if (!Util.isTrue(answer.contains_anchor_tag, false)) {
                    Linkify.addLinks(theDetailTV, Linkify.ALL);
                }
            }

            // The image
            List<ServerImageInfo> imgInfoArray = answer.getImgInfoArray();
            imagesRecyclerViewAdapter.setData(imgInfoArray);
            if (imgInfoArray.size() > 0) {
                imageRecyclerView.setVisibility(View.VISIBLE);
            } else {
                imageRecyclerView.setVisibility(View.GONE);
            }

            // The verified icon is shown only for answers whose poster isRabbi(); it is GONE
            // otherwise.
            if (answer.poster.isRabbi()) {
                verifiedIV.setVisibility(View.VISIBLE);
            } else {
                verifiedIV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Editor row where the user types a reply and asks to add images. The text is reported upward
     * on each edit and is not stored by the cell.
     */
    public class RespondCell extends RecyclerView.ViewHolder {
        final EditText detailET;
        final ImageButton addImageBtn;
        final RespondRecyclerViewAdapter mAdapter;

        RespondCell(View view, @NonNull RespondRecyclerViewAdapter adapter) {
            super(view);
            mAdapter = adapter;
            detailET = view.findViewById(R.id.detailET);
            addImageBtn = view.findViewById(R.id.addImageBtn);

            mSettings.setFontSize(detailET);

            addImageBtn.setOnClickListener(view1 -> {
                mListener.userClicksAddImage();
            });
            // Only afterTextChanged is used; it reads the whole field again and sends it trimmed,
            // so leading and trailing spaces never reach the listener.
            detailET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) { }
                @Override
                public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {}
                @Override
                public void afterTextChanged(final Editable s) {
                    String detailString = detailET.getText().toString().trim();
                    mListener.detailETChanged(detailString);
                }
            });
        }

        void customizeWithInfo(RespondCellInfo infoToConfigure) {
            // setText fires the TextWatcher above, so each bind also reports the row's
            // responseText to detailETChanged.
            detailET.setText(infoToConfigure.responseText);
            // The add-image button follows canAddAttachment on every bind, so the caller can
            // disable it, for example once an attachment limit is reached.
            addImageBtn.setEnabled(infoToConfigure.canAddAttachment);
            // The hint tells the asker they are replying to their own thread; other users get the
            // answer hint.
            if (infoToConfigure.isAsker) {
                detailET.setHint(R.string.yourRespond);
            } else {
                detailET.setHint(R.string.answer);
            }
        }
    }

    /**
     * These sizes are shared static values filled once by calculateImageAttachmentOneRowHeight.
     * The cells read them in their constructors, so they must be set before the first holder is
     * made.
     */
    private static int kImageAttachmentCellSpacingPx = 0;
    private static int kImageAttachmentCellDimensionPx = 0;
    private static int kImageAttachmentOneRowHeightPx = 0;

    /**
     * The caller's list is held directly, so the caller changes rows in it and notifies the
     * adapter.
     */
    private final List<RespondCellInfo> mData;
    public DB mDb;
    private final AdapterListener mListener;
    private final ThemeUtil mThemeUtil;
    private final MySettings mSettings;
    private final Drawable ashkenaziDrawable;
    private final Drawable sephardicDrawable;
    private final Drawable italianoDrawable;
    private final int ashkenaziColor;
    private final int sephardicColor;
    private final int italianoColor;
    private final Activity mActivity;


    /**
     * Image sizes are calculated before any holder can be created. The badge drawables and colors
     * are loaded once here and shared by every question cell.
     */
    RespondRecyclerViewAdapter(@NonNull ThemeUtil themeUtil, @NonNull DB db, @NonNull MySettings settings,
                               List<RespondCellInfo> resultFeedData, AdapterListener listener, Activity context) {
        mData = resultFeedData;
        mDb = db;
        mListener = listener;
        mThemeUtil = themeUtil;
        mSettings = settings;
        mActivity = context;
        calculateImageAttachmentOneRowHeight();
        ashkenaziDrawable = ContextCompat.getDrawable(context, R.drawable.ashkenazi_border);
        sephardicDrawable = ContextCompat.getDrawable(context, R.drawable.sephardic_border);
        italianoDrawable = ContextCompat.getDrawable(context, R.drawable.italiano_border);
        ashkenaziColor = ContextCompat.getColor(context, R.color.ashkenaziColor);
        sephardicColor = ContextCompat.getColor(context, R.color.sephardicColor);
        italianoColor = ContextCompat.getColor(context, R.color.italianoColor);
    }

    // MARK: - Create view holder
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates the layout matching a RespondCellInfo.Type value. Any other value,
        // such as a spacer row, gets an EmptySpacingCell.
        if (viewType == RespondCellInfo.Type.Question.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_answer_question, parent, false);
            return new QuestionCell(view, this, mActivity);
        } else if (viewType == RespondCellInfo.Type.Answer.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_answer_answer, parent, false);
            return new AnswerCell(view, this, mActivity);
        } else if (viewType == RespondCellInfo.Type.Respond.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_respond, parent, false);
            return new RespondCell(view, this);
        } else if (viewType == RespondCellInfo.Type.AttachmentRow.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_respond_attachment, parent, false);
            return new AttachmentCell(view, this, mActivity);
        } else {
            return EmptySpacingCell.newInstance(parent);
        }
    }

    // MARK: - Bind data to cells
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The casts hold because getItemViewType reports the same row's type, so RecyclerView
        // hands over the holder made for it. Rows of other types are left unbound.
        RespondCellInfo info = mData.get(position);
        if (info.type == RespondCellInfo.Type.Question) {
            QuestionCell cell = (QuestionCell) holder;
            cell.customizeWithInfo(info);

        } else if (info.type == RespondCellInfo.Type.Answer) {
            AnswerCell cell = (AnswerCell)holder;
            cell.customizeWithInfo(info);

        } else if (info.type == RespondCellInfo.Type.Respond) {
            RespondCell cell = (RespondCell)holder;
            cell.customizeWithInfo(info);

        } else if (info.type == RespondCellInfo.Type.AttachmentRow) {
            AttachmentCell cell = (AttachmentCell)holder;
            // Only attachment cells get the position, for their delete callback.
            cell.customizeWithInfo(info, position);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // The type's value is what onCreateViewHolder compares against to choose a layout.
        return mData.get(position).type.value;
    }


    @Override
    public int getItemCount() {
        return Util.getListSize(mData);
    }

    /**
     * Derives the image strip height and spacing from the smaller screen side in dp, then converts
     * both to pixels.
     */
    private void calculateImageAttachmentOneRowHeight() {
        // Once a height has been computed, later adapters reuse it. If the result came out 0, it
        // is computed again on the next construction.
        if (kImageAttachmentOneRowHeightPx != 0) return;
        Point size = Util.getRealScreenSizeDp(mActivity);
        double minDp = Math.min(size.x, size.y);
        // Height is 35% of the short side, and spacing is 4 dp per 400 dp. For example, a 360 x
        // 640 dp screen gives minDp 360, a height of round(126.0) = 126 dp and spacing of
        // round(3.6) = 4 dp.
        kImageAttachmentOneRowHeightPx = (int) Math.round(0.35 * minDp);
        kImageAttachmentCellSpacingPx = (int) Math.round(minDp/400.0 * 4.0);

        // convert to px
        kImageAttachmentOneRowHeightPx = (int) Util.convertDpToPixel(kImageAttachmentOneRowHeightPx, mActivity);
        kImageAttachmentCellSpacingPx = (int) Util.convertDpToPixel(kImageAttachmentCellSpacingPx, mActivity);

        // Cells are square: their side equals the strip height, so one row of thumbnails fills the
        // strip exactly.
        kImageAttachmentCellDimensionPx = kImageAttachmentOneRowHeightPx;
    }
}

/*
 * Feeds a RecyclerView from a list of AnswerCellInfo items, and each item's type picks the cell
 * kind: a question or notification cell, an answer cell, a loading spinner, a single button, a
 * two-text cell or a logo. getItemViewType returns the item type's value, onCreateViewHolder maps
 * that value back to a layout and holder, and onBindViewHolder casts the holder by the same item
 * type and fills it. The holders are inner classes that read the adapter's settings, theme helper,
 * shared colors and drawables, and send every tap to the one AdapterListener passed in. The image
 * rows inside question and answer cells each have their own ImagesRecyclerViewAdapter, and image
 * taps come back through the cell to that same listener.
 */
package com.melbevel.italian.main.answer_list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MySettings;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.types.QuestionStatus;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.main.ImagesRecyclerViewAdapter;
import com.melbevel.italian.main.ServerImageInfo;
import com.melbevel.italian.main.SpacesItemDecoration;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Also acts as the click listener for TextDoubleCell rows, and passes their taps on as ordinary
 * cell clicks.
 */
public class AnswersRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TextDoubleCell.CellListener {
    /**
     * The list is kept by reference, not copied, so item count, types and bound content follow
     * whatever the owner puts in it; the owner must call the adapter's notify methods after
     * changing it for RecyclerView to redraw.
     */
    private final List<AnswerCellInfo> mData;
    private final AdapterListener mListener;
    private final Activity mActivity;
    private final boolean mShowCategory;
    private final boolean mShowAskAndQuoteButton;
    private final MySettings mSettings;
    private final ThemeUtil mThemeUtil;
    public DB mDb;
    /**
     * Colors and border drawables for the three question-type badges, resolved once in the
     * constructor and reused by every question cell that is bound.
     */
    private final int ashkenaziColor;
    private final int sephardicColor;
    private final int italianoColor;
    private final Drawable ashkenaziDrawable;
    private final Drawable sephardicDrawable;
    private final Drawable italianoDrawable;

    /**
     * Holder for both the Question and the Notification item types. It is built from two different
     * layouts, and several lookups below are null-checked so that either layout can be used.
     */
    public class QuestionCell extends RecyclerView.ViewHolder implements ImagesRecyclerViewAdapter.AdapterListener {
        final View rootView;
        /**
         * Save state, total and status copied from the question at bind time; they stay on the
         * cell so code that receives the cell through userClickedSaveButton can read them.
         */
        boolean saved;
        Integer totalSaved;
        QuestionStatus questionStatus;

        final TextView visibilityTV;
        final View titleDotView2;
        final TextView posterNameTV;
        final TextView dateTV;
        final TextView theTitleTV;
        final TextView theDetailTV;
        final TextView typeIndicatorTV;

        final LinearLayout qqContentView;
        final TextView qqVisibilityTV;
        final View qqTitleDotView2;
        final TextView qqPosterNameTV;
        final TextView qqDateTV;
        final TextView qqTheTitleTV;
        final TextView qqTheDetailTV;
        final ImageView loveIV;
        final LinearLayout saveButton;
        final TextView followTV;
        final TextView totalSavedTV;
        final TextView categoryNamesTV;
        final AnswersRecyclerViewAdapter mAdapter;

        final RecyclerView imageRecyclerView;
        final RecyclerView qqImageRecyclerView;

        final ImagesRecyclerViewAdapter imagesRecyclerViewAdapter;
        final ImagesRecyclerViewAdapter qqImagesRecyclerViewAdapter;


        /**
         * Inner (non-static) class, so the constructor uses the adapter's mSettings and mListener
         * directly; showCategory and showAskAndQuoteButton are both false for notification cells.
         */
        QuestionCell(View itemView, AnswersRecyclerViewAdapter adapter, Context context, boolean showCategory, boolean showAskAndQuoteButton) {
            super(itemView);

            rootView = itemView;

            visibilityTV = (TextView)itemView.findViewById(R.id.visibilityTV);
            titleDotView2 = (View)itemView.findViewById(R.id.titleDotView2);
            posterNameTV = (TextView)itemView.findViewById(R.id.posterNameTV);
            dateTV = (TextView)itemView.findViewById(R.id.dateTV);
            theTitleTV = (TextView)itemView.findViewById(R.id.theTitleTV);
            theDetailTV = (TextView)itemView.findViewById(R.id.theDetailTV);
            followTV = (TextView)itemView.findViewById(R.id.followTV);
            theDetailTV.setMovementMethod(LinkMovementMethod.getInstance()); // important so the link clicks work
            // Applies the user's font size setting to the detail text once, when the cell is
            // created, not on each bind.
            mSettings.setFontSize(theDetailTV);
            typeIndicatorTV = (TextView)itemView.findViewById(R.id.typeIndicatorTV);
            loveIV = (ImageView)itemView.findViewById(R.id.loveIV);

            saveButton = (LinearLayout)itemView.findViewById(R.id.saveButton);
            totalSavedTV = (TextView)itemView.findViewById(R.id.totalSavedTV);
            // The click handler is attached once here; binding only changes how the button looks.
            if (saveButton != null) {
                saveButton.setOnClickListener(v -> {
                    saveButtonClicked();
                });
            }

            LinearLayout categoryContainer = (LinearLayout)itemView.findViewById(R.id.categoryContainer);
            // Category names are shown and clickable only when the flag is on and the layout has
            // the container; otherwise categoryNamesTV stays null, and customizeWithInfo checks
            // for that before writing the text.
            if (showCategory && categoryContainer != null) {
                categoryNamesTV = (TextView)itemView.findViewById(R.id.categoryNamesTV);
                if (categoryNamesTV != null) {
                    categoryNamesTV.setOnClickListener(v -> {
                        editCategoryButtonClicked();
                    });
                }
            } else {
                categoryNamesTV = null;
                if (categoryContainer != null) {
                    categoryContainer.setVisibility(View.GONE);
                }
            }


            // Attached images appear in one horizontal row (orientation 0 is horizontal), with
            // spacing between thumbnails and a height forced to ThemeUtil's one-row height.
            imageRecyclerView = (RecyclerView)itemView.findViewById(R.id.imageRecyclerView);
            imageRecyclerView.addItemDecoration(new SpacesItemDecoration(ThemeUtil.kImageAttachmentCellSpacingPx));
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));

            ViewGroup.LayoutParams layoutParams = imageRecyclerView.getLayoutParams();
            layoutParams.height = ThemeUtil.kImageAttachmentOneRowHeightPx;
            imageRecyclerView.setLayoutParams(layoutParams);

            // The cell itself is the image adapter's listener, so a tapped thumbnail reaches
            // userWantsToViewImage below and then the AdapterListener.
            imagesRecyclerViewAdapter = new ImagesRecyclerViewAdapter(this, ThemeUtil.kImageAttachmentCellDimensionPx);
            imageRecyclerView.setAdapter(imagesRecyclerViewAdapter);


            mAdapter = adapter;
            // getBindingAdapterPosition is read at tap time, so the listener gets the item's
            // current position even after items above it were inserted or removed; it can be
            // RecyclerView.NO_POSITION if the holder is no longer bound.
            itemView.setOnClickListener(v -> {
                mListener.onCellClicked(getBindingAdapterPosition());
            });



            //setting up quoted question stuff
            qqContentView = (LinearLayout)itemView.findViewById(R.id.qqContentView);
            // Views for an embedded quoted question. The detail text gets the same link handling
            // and font size as the main detail, but only when the layout has it.
            qqVisibilityTV = (TextView)itemView.findViewById(R.id.qqVisibilityTV);
            qqTitleDotView2 = (View)itemView.findViewById(R.id.qqTitleDotView2);
            qqPosterNameTV = (TextView)itemView.findViewById(R.id.qqPosterNameTV);
            qqDateTV = (TextView)itemView.findViewById(R.id.qqDateTV);
            qqTheTitleTV = (TextView)itemView.findViewById(R.id.qqTheTitleTV);
            qqTheDetailTV = (TextView)itemView.findViewById(R.id.qqTheDetailTV);
            if (qqTheDetailTV != null) {
                qqTheDetailTV.setMovementMethod(LinkMovementMethod.getInstance()); // important so the link clicks work
                mSettings.setFontSize(qqTheDetailTV);
            }

            qqImageRecyclerView = (RecyclerView)itemView.findViewById(R.id.qqImageRecyclerView);
            if (qqImageRecyclerView != null) {
                qqImageRecyclerView.addItemDecoration(new SpacesItemDecoration(ThemeUtil.kImageAttachmentCellSpacingPx));
                qqImageRecyclerView.setHasFixedSize(true);
                qqImageRecyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));

                ViewGroup.LayoutParams qqLayoutParams = qqImageRecyclerView.getLayoutParams();
                qqLayoutParams.height = ThemeUtil.kImageAttachmentOneRowHeightPx;
                qqImageRecyclerView.setLayoutParams(qqLayoutParams);

                qqImagesRecyclerViewAdapter = new ImagesRecyclerViewAdapter(this, ThemeUtil.kImageAttachmentCellDimensionPx);
                qqImageRecyclerView.setAdapter(qqImagesRecyclerViewAdapter);

            } else {
                // Left null when the layout has no quoted image row.
                qqImagesRecyclerViewAdapter = null;
            }




            // When enabled, the ask button reports to the listener; when disabled, GONE removes it
            // from the layout so it takes no space.
            ImageButton askButton = (ImageButton)itemView.findViewById(R.id.askTV);
            if (askButton != null) {
                if (showAskAndQuoteButton) {
                    askButton.setOnClickListener(v -> {
                        mListener.onAskAndQuoteButtonClicked();
                    });
                } else {
                    askButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Passes the whole cell, so the listener can read saved and totalSaved and call
         * updateSaveButton on it.
         */
        void saveButtonClicked() {
            mListener.userClickedSaveButton(this);
        }

        void editCategoryButtonClicked() {
            mListener.userWantsToEditQuestionCategory();
        }

        /**
         * Fills the cell from one item. Views whose content varies are set on both branches of
         * each check, so a recycled holder does not keep the previous item's text or images.
         */
        void customizeWithInfo(AnswerCellInfo cellInfo) {
            Question question = cellInfo.question;
            questionStatus = question.getStatus();

            theTitleTV.setText(question.title);

            // Plain text is shown as is. Rich text is turned from HTML into styled text, after
            // line breaks become <br>, because HTML rendering collapses raw newlines.
            if (!Util.isTrue(question.is_rtf, false)) {
                theDetailTV.setText(question.detail);
            } else {
                String detailStr = question.detail;
                // "\r\n" is replaced before "\n": in the reverse order "a\r\nb" would become
                // "a\r<br>b" and keep a stray carriage return, while this order gives "a<br>b".
                detailStr = detailStr.replace("\r\n", "<br>");
                detailStr = detailStr.replace("\n", "<br>");
                theDetailTV.setText(Util.fromHtml(detailStr));
            }

            // When the text has no anchor tags of its own, Linkify turns web addresses, email
            // addresses and phone numbers in it into links; text that already has anchors is left
            // as rendered.
            if (!Util.isTrue(question.contains_anchor_tag, false)) {
                Linkify.addLinks(theDetailTV, Linkify.ALL);
            }

            if (posterNameTV != null) {
                posterNameTV.setText(question.poster.name);
            }
            if (dateTV != null) {
                DateTime createdAt = question.getCreatedAt();
                mThemeUtil.updateDateTV(createdAt, dateTV);
            }

            List<ServerImageInfo> images = question.getImgInfoArray();
            // The image adapter always gets the list, even when it is empty, so a reused cell
            // drops the previous item's thumbnails; the row is hidden when there are none.
            imagesRecyclerViewAdapter.setData(images);
            if (images.size() > 0) {
                imageRecyclerView.setVisibility(View.VISIBLE);
            } else {
                imageRecyclerView.setVisibility(View.GONE);
            }


            // Notification cells stop here, so they never reach the quoted-question views,
            // visibility label, category, type badge or save button below.
            if (question.isItNotification()) {
                return;
            }


            //setting up quoted question stuff
            Question qq = cellInfo.quotedQuestion;
            if (qq == null) {
                // With no quoted question, the quoted image list is cleared and the whole quoted
                // block is hidden, so a reused cell shows nothing from an earlier item.
                qqImagesRecyclerViewAdapter.setData(null);
                qqContentView.setVisibility(View.GONE);
            } else {
                qqContentView.setVisibility(View.VISIBLE);
                // Tapping the quoted block calls onQuotedQuestionClicked with no position and no
                // question.
                qqContentView.setOnClickListener(v -> {
                    mListener.onQuotedQuestionClicked();
                });

                qqTheTitleTV.setText(qq.title);

                if (!Util.isTrue(qq.is_rtf, false)) {
                    qqTheDetailTV.setText(qq.detail);
                } else {
                    String detailStr = qq.detail;
                    detailStr = detailStr.replace("\r\n", "<br>");
                    detailStr = detailStr.replace("\n", "<br>");
                    qqTheDetailTV.setText(Util.fromHtml(detailStr));
                }

                if (!Util.isTrue(qq.contains_anchor_tag, false)) {
                    Linkify.addLinks(qqTheDetailTV, Linkify.ALL);
                }


                if (qqPosterNameTV != null) {
                    qqPosterNameTV.setText(qq.poster.name);
                }
                if (qqDateTV != null) {
                    DateTime createdAt = qq.getCreatedAt();
                    mThemeUtil.updateDateTV(createdAt, qqDateTV);
                }
                // The rabbi's-wife label takes precedence over the private label, so a question
                // with both flags set shows only the former. With neither flag, both the label and
                // its separator dot are hidden.
                if (qq.for_rabbis_wife) {
                    qqVisibilityTV.setText(R.string.forRabbisWife);
                    qqVisibilityTV.setVisibility(View.VISIBLE);
                    qqTitleDotView2.setVisibility(View.VISIBLE);
                } else if (qq.is_private) {
                    qqVisibilityTV.setText(R.string.Private);
                    qqVisibilityTV.setVisibility(View.VISIBLE);
                    qqTitleDotView2.setVisibility(View.VISIBLE);
                } else {
                    qqVisibilityTV.setVisibility(View.GONE);
                    qqTitleDotView2.setVisibility(View.GONE);
                }

                List<ServerImageInfo> qqImages = qq.getImgInfoArray();
                qqImagesRecyclerViewAdapter.setData(qqImages);
                if (qqImages.size() > 0) {
                    qqImageRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    qqImageRecyclerView.setVisibility(View.GONE);
                }
            }


            Util.log("question#forRabbiswife#" + question.qid + "#" + question.for_rabbis_wife);
            // Same precedence as for the quoted question: for_rabbis_wife first, then is_private,
            // else no label.
            if (question.for_rabbis_wife) {
                visibilityTV.setText(R.string.forRabbisWife);
                visibilityTV.setVisibility(View.VISIBLE);
                titleDotView2.setVisibility(View.VISIBLE);
            } else if (question.is_private) {
                visibilityTV.setText(R.string.Private);
                visibilityTV.setVisibility(View.VISIBLE);
                titleDotView2.setVisibility(View.VISIBLE);
            } else {
                visibilityTV.setVisibility(View.GONE);
                titleDotView2.setVisibility(View.GONE);
            }

            if (categoryNamesTV != null) {
                categoryNamesTV.setText(cellInfo.categoryNamesText);
            }

            // Any type other than SEPHARDIC or ASHKENAZI, including none, gets the italiano badge.
            if (question.getType() == QuestionType.SEPHARDIC) {
                typeIndicatorTV.setBackground(sephardicDrawable);
                typeIndicatorTV.setTextColor(sephardicColor);
                typeIndicatorTV.setText(R.string.sephardic);
            } else if (question.getType() == QuestionType.ASHKENAZI) {
                typeIndicatorTV.setText(R.string.ashkenazi);
                typeIndicatorTV.setTextColor(ashkenaziColor);
                typeIndicatorTV.setBackground(ashkenaziDrawable);
            } else {
                typeIndicatorTV.setText(R.string.italiano);
                typeIndicatorTV.setTextColor(italianoColor);
                typeIndicatorTV.setBackground(italianoDrawable);
            }

            // The saved flag goes through Util.isTrue with a false default; the raw total is
            // passed on, and updateSaveButton treats null like zero.
            saved = Util.isTrue(question.saved, false);
            totalSaved = question.total_saved;
            updateSaveButton(saved, question.total_saved);
        }

        /**
         * Both branches set the heart image, the border and the text color, so calling this again
         * after a toggle redraws the whole button.
         */
        void updateSaveButton(boolean saved, Integer totalSaved) {
            int color;
            int loveId;
            int loveBorderId;
            if (saved) {
                color = ContextCompat.getColor(mActivity, R.color.yellowColor);
                loveId = R.drawable.love_sel;
                loveBorderId = R.drawable.love_border_sel;
            } else {
                color = mThemeUtil.baseTextColorGray(true);
                loveId = R.drawable.love;
                loveBorderId = R.drawable.love_border;
            }
            loveIV.setImageResource(loveId);
            saveButton.setBackgroundResource(loveBorderId);
            followTV.setTextColor(color);


            // The count is shown only when it is positive: a total of 3 shows "3" in the button's
            // current color, while null or 0 clears the count and hides it.
            if (totalSaved != null && totalSaved > 0) {
                totalSavedTV.setVisibility(View.VISIBLE);
                totalSavedTV.setText(String.valueOf(totalSaved));
                totalSavedTV.setTextColor(color);
            } else {
                totalSavedTV.setText("");
                totalSavedTV.setVisibility(View.GONE);
            }
        }

        /**
         * Passes a thumbnail tap from either image row on to the adapter's listener.
         */
        @Override
        public void userWantsToViewImage(ServerImageInfo info) {
            mListener.userWantsToViewImage(info);
        }

    }



    /**
     * Holder for a single answer: poster, date, body text, a verified mark, and a horizontal image
     * row set up the same way as in QuestionCell.
     */
    public class AnswerCell extends RecyclerView.ViewHolder implements ImagesRecyclerViewAdapter.AdapterListener {
        final View rootView;
        final TextView posterNameTV;
        final TextView dateTV;
        final TextView theDetailTV;
        final ImageView verifiedIV;
        final AnswersRecyclerViewAdapter mAdapter;

        final RecyclerView imageRecyclerView;
        final ImagesRecyclerViewAdapter imagesRecyclerViewAdapter;


        AnswerCell(View itemView, AnswersRecyclerViewAdapter adapter, Context context) {
            super(itemView);
            rootView = itemView;
            posterNameTV = (TextView)itemView.findViewById(R.id.posterNameTV);
            dateTV = (TextView)itemView.findViewById(R.id.dateTV);
            theDetailTV = (TextView)itemView.findViewById(R.id.theDetailTV);
            theDetailTV.setMovementMethod(LinkMovementMethod.getInstance()); // important so the link clicks work
            verifiedIV = (ImageView)itemView.findViewById(R.id.verifiedIV);
            // Font size is set once at creation, as for the question detail.
            mSettings.setFontSize(theDetailTV);

            mAdapter = adapter;
            itemView.setOnClickListener(v -> {
                mListener.onCellClicked(getBindingAdapterPosition());
            });


            imageRecyclerView = (RecyclerView)itemView.findViewById(R.id.imageRecyclerView);
            imageRecyclerView.addItemDecoration(new SpacesItemDecoration(ThemeUtil.kImageAttachmentCellSpacingPx));
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));

            ViewGroup.LayoutParams layoutParams = imageRecyclerView.getLayoutParams();
            layoutParams.height = ThemeUtil.kImageAttachmentOneRowHeightPx;
            imageRecyclerView.setLayoutParams(layoutParams);

            imagesRecyclerViewAdapter = new ImagesRecyclerViewAdapter(this, ThemeUtil.kImageAttachmentCellDimensionPx);
            imageRecyclerView.setAdapter(imagesRecyclerViewAdapter);
        }

        @Override
        public void userWantsToViewImage(ServerImageInfo info) {
            mListener.userWantsToViewImage(info);
        }



        /**
         * Each view here is set on every bind, so a reused holder keeps nothing from its previous
         * answer.
         */
        void customizeWithInfo(AnswerCellInfo cellInfo) {
            Answer answer = cellInfo.answer;
            posterNameTV.setText(answer.poster.name);
            DateTime createdAt = answer.getCreatedAt();
            mThemeUtil.updateDateTV(createdAt, dateTV);

            if (Util.isTrue(answer.is_rtf, false)) {
                // The body comes from cellInfo.answerWithoutDisclaimer, not from the answer
                // object, so whatever builds the cell info decides the text shown.
                String detailStr = cellInfo.answerWithoutDisclaimer;
                detailStr = detailStr.replace("\r\n", "<br>");
                detailStr = detailStr.replace("\n", "<br>");
                theDetailTV.setText(Util.fromHtml(detailStr));
            } else {
                theDetailTV.setText(cellInfo.answerWithoutDisclaimer);
            }
            if (!Util.isTrue(answer.contains_anchor_tag, false)) {
                Linkify.addLinks(theDetailTV, Linkify.ALL);
            }

            // The verified mark is shown only when the poster is a rabbi, and hidden otherwise.
            if (answer.poster.isRabbi()) {
                verifiedIV.setVisibility(View.VISIBLE);
            } else {
                verifiedIV.setVisibility(View.GONE);
            }

            List<ServerImageInfo> images = answer.getImgInfoArray();
            imagesRecyclerViewAdapter.setData(images);
            if (images.size() > 0) {
                imageRecyclerView.setVisibility(View.VISIBLE);
            } else {
                imageRecyclerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Holder with one button; its label and its click payload both come from the bound item.
     */
    public class ButtonCell extends RecyclerView.ViewHolder {
        final Button button;
        /**
         * Replaced on each bind, so the click below reports the item now shown and not the one the
         * holder was first bound to.
         */
        AnswerCellInfo cellInfo;
        final AnswersRecyclerViewAdapter mAdapter;

        ButtonCell(View itemView, AnswersRecyclerViewAdapter adapter) {
            super(itemView);
            button = (Button)itemView.findViewById(R.id.button);
            mAdapter = adapter;
            button.setOnClickListener(v -> {
                mListener.onAnswerCellButtonClicked(cellInfo);
            });
            itemView.setOnClickListener(v -> {
                mListener.onCellClicked(getBindingAdapterPosition());
            });
        }

    }

    /**
     * Holder for the logo row; the whole view is shown or hidden per item.
     */
    public class LogoCell extends RecyclerView.ViewHolder {
        final View containerView;
        final AnswersRecyclerViewAdapter mAdapter;

        LogoCell(View itemView, AnswersRecyclerViewAdapter adapter) {
            super(itemView);
            containerView = itemView;
            mAdapter = adapter;
            containerView.setOnClickListener(v -> {
                mListener.onCellClicked(getBindingAdapterPosition());
            });
        }

    }



    /**
     * Takes all shared objects up front and stores only references to them.
     */
    AnswersRecyclerViewAdapter(ThemeUtil themeUtil, DB db, MySettings settings, List<AnswerCellInfo> data, AdapterListener listener, Activity activity, boolean showCategory, boolean showAskAndQuoteButton) {
        mData = data;
        mDb = db;
        mListener = listener;
        mActivity = activity;
        mShowCategory = showCategory;
        mShowAskAndQuoteButton = showAskAndQuoteButton;

        // Runs before any cell exists, because every image row that onCreateViewHolder builds
        // sizes itself from ThemeUtil's row-height value.
        ThemeUtil.calculateImageAttachmentOneRowHeight(activity);


        mThemeUtil = themeUtil;
        mSettings = settings;

        // Resolved once, so binding does no resource lookup per cell.
        ashkenaziDrawable = ContextCompat.getDrawable(activity, R.drawable.ashkenazi_border);
        sephardicDrawable = ContextCompat.getDrawable(activity, R.drawable.sephardic_border);
        italianoDrawable = ContextCompat.getDrawable(activity, R.drawable.italiano_border);
        ashkenaziColor = ContextCompat.getColor(activity, R.color.ashkenaziColor);
        sephardicColor = ContextCompat.getColor(activity, R.color.sephardicColor);
        italianoColor = ContextCompat.getColor(activity, R.color.italianoColor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the item type's value from getItemViewType. Question and Notification share
        // QuestionCell but use different layouts, and Notification cells are built with the
        // category and ask-and-quote controls off.
        if (viewType == AnswerCellInfo.Type.Question.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_answer_question, parent, false);
            return new QuestionCell(view, this, mActivity, mShowCategory, mShowAskAndQuoteButton);
        } else if (viewType == AnswerCellInfo.Type.Notification.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_answer_question_notification, parent, false);
            return new QuestionCell(view, this, mActivity, false, false);
        } else if (viewType == AnswerCellInfo.Type.Answer.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_answer_answer, parent, false);
            return new AnswerCell(view, this, mActivity);
        } else if (viewType == AnswerCellInfo.Type.Loading.value) {
            return SpinnerCell.newInstance(parent);
        } else if (viewType == AnswerCellInfo.Type.ButtonSingle.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_answer_button, parent, false);
            return new ButtonCell(view, this);
        } else if (viewType == AnswerCellInfo.Type.Text.value) {
            return TextDoubleCell.newInstance(parent, this);
        } else {
            // Any value not matched above, Logo included, falls through to a LogoCell.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_logo, parent, false);
            return new LogoCell(view, this);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Each cast below relies on onCreateViewHolder having built the holder for the same type
        // value; an item whose type changes without a notify call could be bound to the wrong
        // holder class.
        AnswerCellInfo cellInfo = mData.get(position);
        if (cellInfo.type == AnswerCellInfo.Type.Question) {
            QuestionCell questionCell = (QuestionCell)holder;
            questionCell.customizeWithInfo(cellInfo);
        } else if (cellInfo.type == AnswerCellInfo.Type.Notification) {
            QuestionCell questionCell = (QuestionCell)holder;
            questionCell.customizeWithInfo(cellInfo);
        } else if (cellInfo.type == AnswerCellInfo.Type.Answer) {
            AnswerCell answerCell = (AnswerCell) holder;
            answerCell.customizeWithInfo(cellInfo);
        } else if (cellInfo.type == AnswerCellInfo.Type.ButtonSingle) {
            ButtonCell buttonCell = (ButtonCell)holder;
            buttonCell.cellInfo = cellInfo;
            buttonCell.button.setText(cellInfo.string0);
        } else if (cellInfo.type == AnswerCellInfo.Type.Text) {
            TextDoubleCell doubleCell = (TextDoubleCell)holder;
            doubleCell.setText0(cellInfo.string0);
            doubleCell.setText1(cellInfo.string1);
        } else if (cellInfo.type == AnswerCellInfo.Type.Logo) {
            LogoCell logoCell = (LogoCell)holder;
            // When shouldShowLogo is false, GONE hides the row, so a hidden logo takes no space in
            // the list.
            if (cellInfo.shouldShowLogo) {
                logoCell.containerView.setVisibility(View.VISIBLE);
            } else {
                logoCell.containerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type's value also serves as the view type, so items of the same type share recycled
        // holders.
        return mData.get(position).type.value;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Callbacks for every user action the cells report; the adapter handles none of them itself.
     */
    public interface AdapterListener {
        void onQuotedQuestionClicked();
        void onAnswerCellButtonClicked(AnswerCellInfo cellInfo);
        void userClickedSaveButton(QuestionCell cell);
        void onAskAndQuoteButtonClicked();
        void onCellClicked(int position);
        void userWantsToEditQuestionCategory();
        void userWantsToViewImage(ServerImageInfo info);
    }

    /**
     * Sends TextDoubleCell taps into the same onCellClicked callback that the other cells use.
     */
    @Override
    public void onTextDoubleCellClicked(int position) {
        mListener.onCellClicked(position);
    }
}

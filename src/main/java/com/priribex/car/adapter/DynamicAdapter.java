/*
 * Binds a mixed list of feed entries to Android list rows, choosing one of four row kinds from the
 * runtime class of each entry. getItemViewType maps the entry's class to a type number. getView
 * inflates or reuses a row for that type, keeps a holder in the row's tag, and calls the holder's
 * bind method to fill the views from getData() at that position. Topic and belle rows share one
 * layout and holder and offer a praise button. A praise is posted to the server, recorded in the
 * local praise table and reported through the praise listener. Avatar taps open the user's own
 * page or a friend or non-friend profile, checked against the local friend table on each tap.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.PraiseDao;
import com.priribex.car.entity.json.BelleItem;
import com.priribex.car.entity.json.CommentItem;
import com.priribex.car.entity.json.DynamicParent;
import com.priribex.car.entity.json.MessageItem;
import com.priribex.car.entity.json.QuestionsItem;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.entity.sql.PraiseEntity;
import com.priribex.car.ui.chat.LobbyFriendDataActivity;
import com.priribex.car.ui.chat.LobbyNoFriendDataActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 动态
 */
public class DynamicAdapter extends SecondAdapter<DynamicParent> {

    /**
     * Only one praise listener is kept. Each set call replaces it, and null leaves praise results
     * unreported.
     */
    private onFabulous1Listener mFabulous1Listener;

//点赞接口回调

    public interface onFabulous1Listener {
        /**
         * praised is always true in the shown calls. type is the item kind: 1 for CommentItem and 2
         * for BelleItem.
         */
        void onFabulous1Listener(boolean praised, int position, int type);
    }

    public void setOnFabulous1Listener(onFabulous1Listener listener) {
        mFabulous1Listener = listener;
    }

    /**
     * Called only from the two success callbacks, after the server accepts the praise. It is never
     * called when the request fails or there is no network, and it does nothing when no listener
     * is set.
     */
    private void setFabulous1(boolean praised, int position, int type) {
        if (mFabulous1Listener != null) {
            mFabulous1Listener.onFabulous1Listener(praised, position, type);
        }
    }

    /**
     * Receives the bound row position when either tappable area of a topic or belle row is
     * clicked. Message and question rows never call it.
     */
    public interface onItemClickListener {
        void onItemClickListener(int position);
    }

    private onItemClickListener mOnItemClickListener;

    public void setOnItemAdapterClickListener(onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Does nothing when no item listener is set.
     */
    private void setItem(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClickListener(position);
        }
    }

    /**
     * The context goes to SecondAdapter, whose getContext and getInflater are used below for
     * resources, image loading, database access and inflation.
     */
    public DynamicAdapter(Context context) {
        super(context);
    }

    /**
     * Must cover every value getItemViewType returns, 0 through 3, because the list view recycles
     * rows per type and expects each type to be below this count. Types 0 and 1 get separate
     * recycling pools even though they inflate the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 4;//4种
    }

    /**
     * 动态展示界-> 校园话题
     */

    public class CommentViewHolder {
        //Views
        private final TextView mFabulous;
        private final TextView mComment;
        private ImageView mG;
        private CircleImageView mIcon;
        private TextView mName;
        private TextView mTime;
        private TextView mContent;
        private GridView mGridView;
        //Data
        private CommentItem mItem1;
        private BelleItem mItem2;
        private final RelativeLayout mLayout;
        private final RelativeLayout mLayout1;

        /**
         * Looks up every view once, so reused rows skip the findViewById searches. Both topic and
         * belle rows use this constructor because they inflate the same item layout.
         */
        public CommentViewHolder(View itemView) {
            mG = (ImageView) itemView.findViewById(R.id.iv_dynamic_item_1_g);
            mIcon = (CircleImageView) itemView.findViewById(R.id.civ_dynamic_item_1_icon);
            mName = (TextView) itemView.findViewById(R.id.tv_dynamic_item_1_nickname);
            mTime = (TextView) itemView.findViewById(R.id.tv_dynamic_item_1_time);
            mContent = (TextView) itemView.findViewById(R.id.tv_dynamic_item_1_content);
            mGridView = (GridView) itemView.findViewById(R.id.gv_dynamic_item_1_gridView);
            mFabulous = (TextView) itemView.findViewById(R.id.tv_dynamic_item_1_fabulous);
            mComment = (TextView) itemView.findViewById(R.id.tv_dynamic_item_1_comment);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
            mLayout1 = (RelativeLayout) itemView.findViewById(R.id.rl_layout1);
        }

        public void bindView1(final int position) {
            // The cast relies on getView calling bindView1 only for positions of type 0, whose
            // entries are CommentItem.
            mItem1 = (CommentItem) getData().get(position);
            // The badge shows only for user id 1, the same id whose avatar taps are ignored below.
            mG.setVisibility(mItem1.getUserId() == 1 ? View.VISIBLE : View.GONE);
            // An avatar is loaded only for a non-empty URL. The placeholder image is shown while
            // loading, on failure and, with any earlier load cancelled, for an empty URL.
            if (!mItem1.getUserIcon().isEmpty()) {
                Picasso
                        .with(getContext())
                        .load(mItem1.getUserIcon())
                        .placeholder(R.drawable.sex_icon_g)
                        .error(R.drawable.sex_icon_g)
                        .resize(100, 100)
                        .centerCrop()
                        .into(mIcon);
            } else {
                // Cancelling matters in a recycled row: a load still running for the previous
                // entry would otherwise finish later and replace the placeholder with the wrong
                // avatar.
                Picasso.with(getContext()).cancelRequest(mIcon);
                mIcon.setImageResource(R.drawable.sex_icon_g);
            }
            mName.setText(mItem1.getUserName());
            mTime.setText(mItem1.getTime());
            try {
                // Visibility is judged on the raw, still-encoded text, while the shown text is the
                // URL-decoded form, where plus signs become spaces and percent escapes become
                // characters, e.g. "a+b%21" shows as "a b!".
                mContent.setVisibility(mItem1.getContent().isEmpty() ? View.GONE : View.VISIBLE);
                mContent.setText(URLDecoder.decode(mItem1.getContent(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mFabulous.setText(String.valueOf(mItem1.getPraise()));
            mComment.setText(String.valueOf(mItem1.getReply()));
            // The image grid and its surrounding layout are hidden together when the entry has no
            // images. Any earlier grid adapter is left in place but not visible.
            mGridView.setVisibility(mItem1.getImgList().isEmpty() ? View.GONE : View.VISIBLE);
            mLayout1.setVisibility(mItem1.getImgList().isEmpty() ? View.GONE : View.VISIBLE);
            if (!mItem1.getImgList().isEmpty()) {
                // A new grid adapter is built on each bind, so the grid shows only this entry's
                // images.
                DynamicGridAdapter gridAdapter = new DynamicGridAdapter(getContext());
                gridAdapter.addAll(mItem1.getImgList());
                mGridView.setAdapter(gridAdapter);
            }

            // Reads every praise record for the logged-in user from the local database. The
            // database is opened and closed on each bind.
            PraiseDao praiseDao = new PraiseDao(getContext());
            List<PraiseEntity> praiseList = praiseDao.find(App.getApp().getUserEntity().get_id());
            final List<Integer> PraiseId = new ArrayList<>();
            if (!praiseList.isEmpty()) {
                // Keeps only topic records (type 1) and skips ids already collected. For example,
                // records (7, type 1), (7, type 2) and (9, type 1) give [7, 9].
                for (int i = 0; i < praiseList.size(); i++) {
                    if (!PraiseId.contains(praiseList.get(i).getPasteId()))
                        if (praiseList.get(i).getType() == 1)
                            PraiseId.add(praiseList.get(i).getPasteId());
                }
            }
            praiseDao.closeDB();

            Drawable img = getContext().getResources().getDrawable(PraiseId.contains(mItem1.getId()) ? R.drawable.dynamic_fabulous_y : R.drawable.dynamic_fabulous_n);
            // setCompoundDrawables draws a drawable within its own bounds, so the bounds are first
            // set to the drawable's minimum size. Without this the icon would not appear.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mFabulous.setCompoundDrawables(img, null, null, null);
            // The listener is replaced on every bind and reads mItem1 when tapped, so it always
            // acts on the entry currently bound.
            mFabulous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id list is the one captured at bind time. praise1 adds the post to it
                    // while the request runs, so a second tap sends nothing.
                    if (!PraiseId.contains(mItem1.getId())) {
                        // The filled icon is shown before the request is sent, so the tap gives
                        // immediate feedback.
                        Drawable img = getContext().getResources().getDrawable(R.drawable.dynamic_fabulous_y);
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        mFabulous.setCompoundDrawables(img, null, null, null);
                        praise1(position, PraiseId);
                    }
                }
            });
            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem1.getUserId() == 1)
                        return;
                    // Tapping one's own avatar opens the personal page. Any other user opens a
                    // profile page chosen by whether their id is in the local friend table, with
                    // the id and type "2" passed in the bundle.
                    if (mItem1.getUserId() == App.getApp().getUserEntity().get_id())
                        JumpUtil.newInstance().jumpRight(getContext(), PersonalActivity.class);
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(mItem1.getUserId()));
                        bundle.putString("type", "2");
                        JumpUtil.newInstance().jumpRight(getContext(), getFriendIds().contains(mItem1.getUserId()) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
                    }
                }
            });
            // Both the main area and the image area report the bound position to the item
            // listener.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItem(position);
                }
            });
            mLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItem(position);
                }
            });
        }

        /**
         * 点赞
         */
        private void praise1(final int position, final List<Integer> praiseId) {
            // The entry is captured before the asynchronous request, so the callbacks act on the
            // tapped entry even if the holder is rebound to another entry meanwhile.
            final CommentItem item = mItem1;
            // Without a network nothing is added to the id list and no request is sent; only a
            // toast is shown.
            if (NetUtil.isNetAvailable(getContext())) {
                praiseId.add(item.getId());
                OkHttpUtils
                        .post(NetConfig.DIAN_ZAN1)
                        .params("ne_id", item.getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                // The shown count is the item's stored count plus one, e.g. 12
                                // becomes 13, set only while this holder still shows the item.
                                // The listener below raises the item's own count.
                                if (mItem1 == item)
                                    mFabulous.setText(String.valueOf(item.getPraise() + 1));
                                // Reports the praise with type 1 and the position captured when
                                // the row was bound.
                                setFabulous1(true, position, 1);
                                // Stores the praise locally for the current user with type 1 and
                                // the text "true". Later binds of this entry read it back, showing
                                // the filled icon and ignoring taps.
                                PraiseDao praiseDao = new PraiseDao(getContext());
                                PraiseEntity praiseEntity = new PraiseEntity();
                                praiseEntity.setPasteId(item.getId());
                                praiseEntity.setUserId(App.getApp().getUserEntity().get_id());
                                praiseEntity.setType(1);
                                praiseEntity.setIsPraise("true");
                                praiseDao.add(praiseEntity);
                                praiseDao.closeDB();
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // Lets the post be tapped again, and reverts the optimistic icon
                                // change made in the click handler and restores the stored count
                                // while this holder still shows the item.
                                praiseId.remove(Integer.valueOf(item.getId()));
                                if (mItem1 == item) {
                                    Drawable img = getContext().getResources().getDrawable(R.drawable.dynamic_fabulous_n);
                                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                    mFabulous.setCompoundDrawables(img, null, null, null);
                                    mFabulous.setText(String.valueOf(item.getPraise()));
                                }
                                ToastUtil.noNAR();
                            }
                        });
            } else {
                ToastUtil.noNetAvailable();
            }
        }

        /**
         * 动态展示界-> 美少女
         */
        public void bindView2(final int position) {
            // The cast relies on getView calling bindView2 only for positions of type 1, whose
            // entries are BelleItem.
            mItem2 = (BelleItem) getData().get(position);
            mG.setVisibility(mItem2.getUserId() == 1 ? View.VISIBLE : View.GONE);
            // Same avatar handling as bindView1, except the image is resized to 200 by 200 pixels
            // instead of 100 by 100.
            if (!mItem2.getUserIcon().isEmpty()) {
                Picasso
                        .with(getContext())
                        .load(mItem2.getUserIcon())
                        .placeholder(R.drawable.sex_icon_g)
                        .error(R.drawable.sex_icon_g)
                        .resize(200, 200)
                        .centerCrop()
                        .into(mIcon);
            } else {
                Picasso.with(getContext()).cancelRequest(mIcon);
                mIcon.setImageResource(R.drawable.sex_icon_g);
            }
            mName.setText(mItem2.getUserName());
            mTime.setText(mItem2.getTime());
            try {
                // Unlike bindView1, this method does not change the content view's visibility; the
                // decoded text, or an empty string, is set directly.
                mContent.setText(!URLDecoder.decode(mItem2.getContent(), "UTF-8").isEmpty() ? URLDecoder.decode(mItem2.getContent(), "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mFabulous.setText(String.valueOf(mItem2.getPraise()));
            mComment.setText(String.valueOf(mItem2.getReply()));
            mGridView.setVisibility(mItem2.getImgList().isEmpty() ? View.GONE : View.VISIBLE);
            mLayout1.setVisibility(mItem2.getImgList().isEmpty() ? View.GONE : View.VISIBLE);
            if (!mItem2.getImgList().isEmpty()) {
                DynamicGridAdapter gridAdapter = new DynamicGridAdapter(getContext());
                gridAdapter.addAll(mItem2.getImgList());
                mGridView.setAdapter(gridAdapter);
            }

            // Same lookup as in bindView1, but only records of type 2 count, matching the type
            // that praise2 stores.
            PraiseDao praiseDao = new PraiseDao(getContext());
            List<PraiseEntity> praiseList = praiseDao.find(App.getApp().getUserEntity().get_id());
            final List<Integer> PraiseId = new ArrayList<>();
            if (!praiseList.isEmpty()) {
                for (int i = 0; i < praiseList.size(); i++) {
                    if (!PraiseId.contains(praiseList.get(i).getPasteId()))
                        if (praiseList.get(i).getType() == 2)
                            PraiseId.add(praiseList.get(i).getPasteId());
                }
            }
            praiseDao.closeDB();

            Drawable img = getContext().getResources().getDrawable(PraiseId.contains(mItem2.getId()) ? R.drawable.dynamic_fabulous_y : R.drawable.dynamic_fabulous_n);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mFabulous.setCompoundDrawables(img, null, null, null);
            mFabulous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PraiseId.contains(mItem2.getId())) {
                        Drawable img = getContext().getResources().getDrawable(R.drawable.dynamic_fabulous_y);
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        mFabulous.setCompoundDrawables(img, null, null, null);
                        praise2(position, PraiseId);
                    }
                }
            });
            // Same avatar rules as the topic row: user id 1 is ignored, the user's own id opens
            // the personal page, and other users open a friend or non-friend profile.
            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem2.getUserId() == 1)
                        return;
                    if (mItem2.getUserId() == App.getApp().getUserEntity().get_id())
                        JumpUtil.newInstance().jumpRight(getContext(), PersonalActivity.class);
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(mItem2.getUserId()));
                        bundle.putString("type", "2");
                        JumpUtil.newInstance().jumpRight(getContext(), getFriendIds().contains(mItem2.getUserId()) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
                    }
                }
            });
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItem(position);
                }
            });
            mLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItem(position);
                }
            });
        }

        /**
         * 点赞
         */
        private void praise2(final int position, final List<Integer> praiseId) {
            // Mirrors praise1, but posts the belle entry id under be_id to its own endpoint and
            // stores and reports type 2.
            final BelleItem item = mItem2;
            if (NetUtil.isNetAvailable(getContext())) {
                praiseId.add(item.getId());
                OkHttpUtils
                        .post(NetConfig.DIAN_ZAN2)
                        .params("be_id", item.getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                if (mItem2 == item)
                                    mFabulous.setText(String.valueOf(item.getPraise() + 1));
                                setFabulous1(true, position, 2);
                                PraiseDao praiseDao = new PraiseDao(getContext());
                                PraiseEntity praiseEntity = new PraiseEntity();
                                praiseEntity.setPasteId(item.getId());
                                praiseEntity.setUserId(App.getApp().getUserEntity().get_id());
                                praiseEntity.setType(2);
                                praiseEntity.setIsPraise("true");
                                praiseDao.add(praiseEntity);
                                praiseDao.closeDB();
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // As in praise1, removing the id makes the entry tappable again.
                                // The view is reverted only while it still shows this entry.
                                praiseId.remove(Integer.valueOf(item.getId()));
                                if (mItem2 == item) {
                                    Drawable img = getContext().getResources().getDrawable(R.drawable.dynamic_fabulous_n);
                                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                    mFabulous.setCompoundDrawables(img, null, null, null);
                                    mFabulous.setText(String.valueOf(item.getPraise()));
                                }
                                ToastUtil.noNAR();
                            }
                        });
            } else {
                ToastUtil.noNetAvailable();
            }
        }
    }

    /**
     * 动态展示界-> 有问必答
     */
    public class QuestionsViewHolder {
        /**
         * Question rows show the asker, the question and the latest reply, along with view and
         * reply counts. They have no praise button and never call the item listener.
         */
        private final TextView mAnswerContent;
        private final TextView mAnswerTime;
        private final TextView mAnswerName;
        private final TextView mAnswerSee;
        private final TextView mAnswerComment;
        private final TextView mAskIssueContent;
        private final TextView mAskIssue;
        private QuestionsItem mItem;
        private TextView mAskTime;
        private CircleImageView mAskIcon;
        private TextView mAskName;

        public QuestionsViewHolder(View itemView) {
            mAskTime = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_time);
            mAskIcon = (CircleImageView) itemView.findViewById(R.id.civ_dynamic_item_3_icon);
            mAskName = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_nickname);
            mAskIssue = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_issue);
            mAskIssueContent = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_issueContent);
            mAnswerSee = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_see);
            mAnswerComment = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_comment);
            mAnswerName = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_answerName);
            mAnswerContent = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_answerContent);
            mAnswerTime = (TextView) itemView.findViewById(R.id.tv_dynamic_item_3_answerTime);
        }

        public void bindView(int position) {
            // The cast relies on getView calling this method only for positions of type 3, whose
            // entries are QuestionsItem.
            mItem = (QuestionsItem) getData().get(position);
            mAskTime.setText(mItem.getIssueTime());
            mAskName.setText(mItem.getUserName());
            // An avatar is loaded only when the URL is non-null and non-empty; otherwise any
            // earlier load is cancelled and the placeholder image is shown.
            if (mItem.getUserImg() != null && !mItem.getUserImg().isEmpty()) {
                Picasso
                        .with(getContext())
                        .load(mItem.getUserImg())
                        .placeholder(R.drawable.sex_icon_g)
                        .error(R.drawable.sex_icon_g)
                        .resize(200, 200)
                        .centerCrop()
                        .into(mAskIcon);
            } else {
                Picasso.with(getContext()).cancelRequest(mAskIcon);
                mAskIcon.setImageResource(R.drawable.sex_icon_g);
            }
            try {
                // Title and content are URL-decoded and each view is hidden when its decoded text
                // is empty.
                String title = URLDecoder.decode(mItem.getTitle(), "UTF-8");
                mAskIssue.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
                mAskIssue.setText(title);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String content = URLDecoder.decode(mItem.getContent(), "UTF-8");
                mAskIssueContent.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
                mAskIssueContent.setText(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mAnswerSee.setText(String.valueOf(mItem.getSee()));
            mAnswerComment.setText(String.valueOf(mItem.getReply()));
            // Reply name, time and content are hidden only when null. An empty but present value
            // leaves the view visible with empty text.
            mAnswerName.setVisibility(mItem.getReplyName() == null ? View.GONE : View.VISIBLE);
            mAnswerName.setText(mItem.getReplyName() == null ? "" : mItem.getReplyName());
            mAnswerTime.setVisibility(mItem.getReplyTime() == null ? View.GONE : View.VISIBLE);
            mAnswerTime.setText(mItem.getReplyTime() == null ? "" : mItem.getReplyTime());
            try {
                // Null reply content is replaced with "" before decoding, because
                // URLDecoder.decode cannot take null.
                String s = URLDecoder.decode(mItem.getReplyContent() == null ? "" : mItem.getReplyContent(), "UTF-8");
                mAnswerContent.setVisibility(mItem.getReplyContent() == null ? View.GONE : View.VISIBLE);
                mAnswerContent.setText(mItem.getReplyContent() == null ? "" : s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mAskIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same avatar rules as the topic rows: user id 1 is ignored, the user's own id
                    // opens the personal page, and others open a friend or non-friend profile.
                    if (mItem.getUserId() == 1)
                        return;
                    if (mItem.getUserId() == App.getApp().getUserEntity().get_id())
                        JumpUtil.newInstance().jumpRight(getContext(), PersonalActivity.class);
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(mItem.getUserId()));
                        bundle.putString("type", "2");
                        JumpUtil.newInstance().jumpRight(getContext(), getFriendIds().contains(mItem.getUserId()) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
                    }
                }
            });
        }
    }

    /**
     * 动态展示界-> 消息通知
     */
    public class MessageViewHolder {
        /**
         * Message rows show the title, time, author and comment count, plus a preview from the
         * first content item. They set no click handling.
         */
        private final TextView mTitle;
        private final TextView mContent;
        private final ImageView mIcon;
        private final TextView mTime;
        private final TextView mComment;
        private final TextView mAuthor;

        public MessageViewHolder(View itemView) {
            mTitle = (TextView) itemView.findViewById(R.id.tv_dynamic_item_2_title);
            mContent = (TextView) itemView.findViewById(R.id.tv_dynamic_item_2_content);
            mIcon = (ImageView) itemView.findViewById(R.id.iv_dynamic_item_2_icon);
            mTime = (TextView) itemView.findViewById(R.id.tv_dynamic_item_2_time);
            mComment = (TextView) itemView.findViewById(R.id.tv_dynamic_item_2_comment);
            mAuthor = (TextView) itemView.findViewById(R.id.tv_dynamic_item_2_or);
        }

        public void bindView(int position) {
            MessageItem item = (MessageItem) getData().get(position);
            mTitle.setText(item.getTitle());
            // Only the first content item is shown, supplying the image and text preview. With no
            // content items, the icon and content views are hidden.
            if (!item.getContentItems().isEmpty()) {
                String img = item.getContentItems().get(0).getImg();
                mIcon.setVisibility(img.isEmpty() ? View.GONE : View.VISIBLE);
                if (!img.isEmpty()) {
                    // Loaded with no placeholder or resizing. When the first item's image is
                    // empty, the icon is hidden instead.
                    Picasso.with(getContext()).load(item.getContentItems().get(0).getImg()).into(mIcon);
                }
                String content = item.getContentItems().get(0).getTxt();
                mContent.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
                // The text is indented with four tab characters, e.g. "hello" becomes
                // "\t\t\t\thello".
                mContent.setText(String.format("\t\t\t\t%s", content));
            } else {
                mIcon.setVisibility(View.GONE);
                mContent.setVisibility(View.GONE);
            }
            mTime.setText(item.getTime());
            mAuthor.setText(String.format("作者: %s", item.getName()));
            // %d needs getComment to return an integer type. Author name and count are shown after
            // their fixed labels.
            mComment.setText(String.format("评论: %d", item.getComment()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The class checks run in turn without else, so the last matching check sets the type. An
        // entry of none of the four classes keeps 0.
        int type = 0;
        DynamicParent commentParent = getData().get(position);
        if (commentParent instanceof CommentItem) {//校园话题
            type = 0;
        }
        if (commentParent instanceof BelleItem) {//美少女
            type = 1;
        }
        if (commentParent instanceof MessageItem) {//消息通知
            type = 2;
        }
        if (commentParent instanceof QuestionsItem) {//有问必答
            type = 3;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A row is inflated only when the list has none to reuse. Types 0 and 1 inflate the same
        // layout because they share CommentViewHolder.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = getInflater().inflate(R.layout.item_dynamic_item_1, parent, false);
                    break;
                case 1:
                    convertView = getInflater().inflate(R.layout.item_dynamic_item_1, parent, false);
                    break;
                case 2:
                    convertView = getInflater().inflate(R.layout.item_dynamic_item_2, parent, false);
                    break;
                case 3:
                    convertView = getInflater().inflate(R.layout.item_dynamic_item_3, parent, false);
                    break;
            }
        }
        // The holder lives in the row's tag and is created once per inflated row, so reused rows
        // skip the view lookups and are only rebound. The casts match because rows are reused only
        // within their own type.
        switch (type) {
            case 0: {
                CommentViewHolder commentView = (CommentViewHolder) convertView.getTag();
                if (commentView == null) {
                    commentView = new CommentViewHolder(convertView);
                    convertView.setTag(commentView);
                }
                // Binding runs on every call, replacing the content and listeners left from the
                // row's previous entry.
                commentView.bindView1(position);
            }
            break;
            case 1: {
                CommentViewHolder commentView = (CommentViewHolder) convertView.getTag();
                if (commentView == null) {
                    commentView = new CommentViewHolder(convertView);
                    convertView.setTag(commentView);
                }
                commentView.bindView2(position);
            }
            break;
            case 2: {
                MessageViewHolder messageView = (MessageViewHolder) convertView.getTag();
                if (messageView == null) {
                    messageView = new MessageViewHolder(convertView);
                    convertView.setTag(messageView);
                }
                messageView.bindView(position);
            }
            break;
            case 3: {
                QuestionsViewHolder questionsView = (QuestionsViewHolder) convertView.getTag();
                if (questionsView == null) {
                    questionsView = new QuestionsViewHolder(convertView);
                    convertView.setTag(questionsView);
                }
                questionsView.bindView(position);
            }
        }
        return convertView;
    }

    /**
     * Reads the whole local friend table and returns the ids as integers, or an empty list when
     * there are none. The database is opened and closed on every call, which happens on each
     * avatar tap.
     */
    @NonNull
    private List<Integer> getFriendIds() {
        FriendDao friendDao = new FriendDao(getContext());
        List<FriendEntity> friendEntities = friendDao.find();
        List<Integer> ids = new ArrayList<>();
        if (!friendEntities.isEmpty()) {
            for (int i = 0; i < friendEntities.size(); i++) {
                ids.add(Integer.valueOf(friendEntities.get(i).get_id()));
            }
        }
        friendDao.closeDB();
        return ids;
    }
}

/*
 * Renders a detail screen whose list mixes a main post row, reply rows and a footer, choosing each
 * row's look from the concrete DynamicDetailsParent subclass stored at that position.
 * getItemViewType maps the entry class to a row type, getView inflates the matching layout once
 * per recycled view and caches a holder in the view tag, and each holder's bindView reads its
 * entry from getData() by position. The post holder and the reply holder also cast entries
 * according to the mType string given at construction, so the data list must agree with that
 * string. Avatar clicks route by user id, reading the local friend table through getFriendIds at
 * click time.
 */
package com.priribex.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.PraiseDao;
import com.priribex.car.entity.json.DynamicDetailsBelle1Item;
import com.priribex.car.entity.json.DynamicDetailsBelle2Item;
import com.priribex.car.entity.json.DynamicDetailsComment1Item;
import com.priribex.car.entity.json.DynamicDetailsComment2Item;
import com.priribex.car.entity.json.DynamicDetailsMessage1Item;
import com.priribex.car.entity.json.DynamicDetailsMessage2Item;
import com.priribex.car.entity.json.DynamicDetailsMessage3Item;
import com.priribex.car.entity.json.DynamicDetailsParent;
import com.priribex.car.entity.json.DynamicDetailsQuestions1Item;
import com.priribex.car.entity.json.DynamicDetailsQuestions2Item;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.entity.sql.PraiseEntity;
import com.priribex.car.ui.chat.LobbyFriendDataActivity;
import com.priribex.car.ui.chat.LobbyNoFriendDataActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.view.CircleImageView;
import com.priribex.car.view.RewriteListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DynamicDetailsAdapter extends SecondAdapter<DynamicDetailsParent>{

    /**
     * Selects which entry class a holder casts to: CBViewHolder handles "1" and "2",
     * CommentViewHolder handles "1" to "4", and any other value makes those holders bind nothing.
     */
    private final String mType;

    public DynamicDetailsAdapter(Context context, String type) {
        super(context);
        mType = type;
    }

    /**
     * ListView keeps a separate recycle pool per view type, so this count must be greater than
     * every value getItemViewType can return, which here is 0 to 5.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 0, so an entry of none of the listed classes is drawn as a type 0 row.
        int ret = 0;
        DynamicDetailsParent commentParent = getData().get(position);

        // The checks have no else, so the last matching check decides the type; for example a
        // DynamicDetailsMessage3Item fails the first eight checks and ends as 5.
        if (commentParent instanceof DynamicDetailsComment1Item) ret = 0;
        if (commentParent instanceof DynamicDetailsBelle1Item) ret = 1;
        if (commentParent instanceof DynamicDetailsMessage1Item) ret = 2;
        if (commentParent instanceof DynamicDetailsQuestions1Item) ret = 3;
        // All four reply entry classes share type 4, one layout and one holder, CommentViewHolder.
        if (commentParent instanceof DynamicDetailsComment2Item) ret = 4;
        if (commentParent instanceof DynamicDetailsBelle2Item) ret = 4;
        if (commentParent instanceof DynamicDetailsMessage2Item) ret = 4;
        if (commentParent instanceof DynamicDetailsQuestions2Item) ret = 4;
        if (commentParent instanceof DynamicDetailsMessage3Item) ret = 5;

        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Layouts are inflated only for a fresh row; a recycled convertView already carries this
        // type's layout because ListView only hands back views from the pool of the same type.
        if (convertView == null) {
            switch (type) {
                // Types 0 and 1 share the same layout and CBViewHolder; they differ only in which
                // setData overload the holder picks from mType.
                case 0: convertView = getInflater().inflate(R.layout.item_dynamic_details_1, parent, false); break;
                case 1: convertView = getInflater().inflate(R.layout.item_dynamic_details_1, parent, false); break;
                case 2: convertView = getInflater().inflate(R.layout.item_dynamic_details_2, parent, false); break;
                case 3: convertView = getInflater().inflate(R.layout.item_dynamic_details_3, parent, false); break;
                case 4: convertView = getInflater().inflate(R.layout.item_dynamic_details_comment, parent, false); break;
                case 5: convertView = getInflater().inflate(R.layout.item_dynamic_details_foot, parent, false); break;
            }
        }

        switch (type) {
            case 0: {
                // The holder is stored in the view tag on first use, so findViewById runs once per
                // inflated view and later binds reuse the cached references.
                CBViewHolder cbViewHolder = (CBViewHolder) convertView.getTag();
                if (cbViewHolder == null) {
                    cbViewHolder = new CBViewHolder(convertView);
                    convertView.setTag(cbViewHolder);
                }
                cbViewHolder.bindView(position);
                break;
            }
            case 1: {
                CBViewHolder cbViewHolder = (CBViewHolder) convertView.getTag();
                if (cbViewHolder == null) {
                    cbViewHolder = new CBViewHolder(convertView);
                    convertView.setTag(cbViewHolder);
                }
                cbViewHolder.bindView(position);
                break;
            }
            case 2: {
                NewsViewHolder newsView = (NewsViewHolder) convertView.getTag();
                if (newsView == null) {
                    newsView = new NewsViewHolder(convertView);
                    convertView.setTag(newsView);
                }
                newsView.bindView(position);
                break;
            }
            case 3: {
                QuestionsViewHolder questionsView = (QuestionsViewHolder) convertView.getTag();
                if (questionsView == null) {
                    questionsView = new QuestionsViewHolder(convertView);
                    convertView.setTag(questionsView);
                }
                questionsView.bindView(position);
                break;
            }
            case 4: {
                CommentViewHolder commentView = (CommentViewHolder) convertView.getTag();
                if (commentView == null) {
                    commentView = new CommentViewHolder(convertView);
                    convertView.setTag(commentView);
                }
                commentView.bindView(position);
                break;
            }
            case 5: {
                FootViewHolder footView = (FootViewHolder) convertView.getTag();
                if (footView == null) {
                    footView = new FootViewHolder(convertView);
                    convertView.setTag(footView);
                }
                footView.bindView(position);
                break;
            }
        }
        return convertView;
    }

    /**
     * Footer rows show only their static layout; there is nothing to look up or bind.
     */
    public class FootViewHolder {
        public FootViewHolder(View itemView) {
        }

        public void bindView(int position) {

        }
    }

    public class NewsViewHolder {
        /**
         * Replaced on every bind, so it always holds the adapter for the entry currently shown.
         */
        private DynamicDetailsNewsAdapter mAdapter;
        private DynamicDetailsMessage1Item mItem;
        private final TextView mTitle;
        private final TextView mAuthor;
        private final TextView mTime;
        private final TextView mComment;
        private final RewriteListView mListView;
        public NewsViewHolder(View itemView) {
            mTitle = (TextView) itemView.findViewById(R.id.tv_dynamic_details_2_title);
            mAuthor = (TextView) itemView.findViewById(R.id.tv_questions_d_foot_or);
            mTime = (TextView) itemView.findViewById(R.id.tv_questions_d_foot_time);
            mComment = (TextView) itemView.findViewById(R.id.tv_questions_d_foot_comment);

            mListView = (RewriteListView) itemView.findViewById(R.id.rlv_dynamic_details_2_listView);
        }

        @SuppressLint("SetTextI18n")
        public void bindView(int position) {

            // The cast relies on getItemViewType having returned 2, which only a
            // DynamicDetailsMessage1Item produces.
            mItem = (DynamicDetailsMessage1Item) getData().get(position);

            // The isEmpty checks call methods on the getter results, so title, name and time are
            // expected to be non-null strings.
            mTitle.setText(!mItem.getTitle().isEmpty() ? mItem.getTitle() : "");
            mAuthor.setText(!mItem.getName().isEmpty() ? "作者 : " + mItem.getName() : "作者 : ");
            // The %d conversion needs getComment to return an integral value; a count of 3 becomes
            // "评论 : 3".
            mComment.setText(String.format("评论 : %d", mItem.getComment()));
            mTime.setText(!mItem.getTime().isEmpty() ? "时间 : " + mItem.getTime() : "时间 : ");

            // A fresh inner adapter is built per bind and filled with this entry's content items,
            // so a recycled row never keeps paragraphs from a previously bound entry.
            mAdapter = new DynamicDetailsNewsAdapter(getContext());
            mAdapter.addAll(mItem.getContentItems());
            mListView.setAdapter(mAdapter);
        }
    }

    public class QuestionsViewHolder {
        private final CircleImageView mIcon;
        private final TextView mName;
        private final TextView mTime;
        private final TextView mIssue;
        private final TextView mIssueContent;
        private final TextView mSee;
        private final TextView mComment;

        /**
         * Reassigned on each bind; the avatar click listener reads this field when clicked, so it
         * acts on the entry bound most recently.
         */
        private DynamicDetailsQuestions1Item mItem;

        public QuestionsViewHolder(View itemView) {
            mIcon = (CircleImageView) itemView.findViewById(R.id.civ_dynamic_details_3_icon);
            mName = (TextView) itemView.findViewById(R.id.tv_dynamic_details_3_nickname);
            mTime = (TextView) itemView.findViewById(R.id.tv_dynamic_details_3_time);
            mIssue = (TextView) itemView.findViewById(R.id.tv_dynamic_details_3_issue);
            mIssueContent = (TextView) itemView.findViewById(R.id.tv_dynamic_details_3_issueContent);
            mSee = (TextView) itemView.findViewById(R.id.tv_dynamic_details_3_see);
            mComment = (TextView) itemView.findViewById(R.id.tv_dynamic_details_3_comment);
        }

        @SuppressLint("SetTextI18n")
        public void bindView(int position) {

            mItem = (DynamicDetailsQuestions1Item) getData().get(position);

            // The avatar is requested only for a non-empty URL, resized to 100 by 100 and
            // center-cropped, with sex_icon_g shown while loading and on failure.
            if (!mItem.getUserImg().isEmpty()) Picasso.with(getContext())
                    .load(mItem.getUserImg())
                    .placeholder(R.drawable.sex_icon_g)
                    .error(R.drawable.sex_icon_g)
                    .resize(100, 100)
                    .centerCrop().into(mIcon);

            mName.setText(!mItem.getUserName().isEmpty() ? mItem.getUserName() : "");
            mTime.setText(!mItem.getIssueTime().isEmpty() ? mItem.getIssueTime() : "");
            // The displayed view count is one higher than the stored value; getSee() of 4 shows
            // "5".
            mSee.setText(String.valueOf(mItem.getSee() + 1));
            mComment.setText(String.valueOf(mItem.getReply()));

            try {
                // Title and content arrive URL-encoded, for example "a+b%21" decodes to "a b!"; if
                // the decode throws, the stack trace is printed and the view keeps its previous
                // text and visibility.
                String title = URLDecoder.decode(mItem.getTitle(), "UTF-8");

                // An empty decoded title hides the view entirely instead of leaving a blank line.
                mIssue.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
                mIssue.setText(title);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String content = URLDecoder.decode(mItem.getContent(), "UTF-8");

                mIssueContent.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
                mIssueContent.setText(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // User id 1 is never navigated to; it is the same id that shows the mG badge
                    // in CBViewHolder rows.
                    if (mItem.getUserId() == 1) return;
                    // Tapping the signed-in user's own avatar opens the personal screen with no
                    // bundle.
                    if (mItem.getUserId() == App.getApp().getUserEntity().get_id()) {
                        //如果点击的头像id等于当前用户id转到个人资料界面
                        JumpUtil.newInstance().jumpRight(getContext(), PersonalActivity.class);
                    } else {
                        Bundle bundle = new Bundle();

                        // Other users' screens receive the id as a string and a fixed type of "2".
                        bundle.putString("id", String.valueOf(mItem.getUserId()));
                        bundle.putString("type", "2");

                        // The friend list is read from the database at click time, so a friend
                        // added after binding is still recognised; friends go to
                        // LobbyFriendDataActivity, everyone else to LobbyNoFriendDataActivity.
                        JumpUtil.newInstance().jumpRight(getContext(), getFriendIds().contains(mItem.getUserId()) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
                    }
                }
            });
        }
    }

    /**
     * Binds both type 0 and type 1 rows, choosing the entry class from mType rather than from the
     * entry's runtime class.
     */
    public class CBViewHolder {
        private ImageView mG;
        private CircleImageView mIcon;
        private TextView mName;
        private TextView mTime;
        private TextView mContent;
        private GridView mGridView;
        private TextView mFabulous;
        private TextView mComment;

        /**
         * Only the field matching mType is assigned on a bind; the other keeps whatever it last
         * held.
         */
        private DynamicDetailsComment1Item mItem1;
        private DynamicDetailsBelle1Item mItem2;

        public CBViewHolder(View itemView) {
            mG = (ImageView) itemView.findViewById(R.id.iv_dynamic_details_1_g);
            mIcon = (CircleImageView) itemView.findViewById(R.id.civ_dynamic_details_1_icon);
            mName = (TextView) itemView.findViewById(R.id.tv_dynamic_details_1_nickname);
            mTime = (TextView) itemView.findViewById(R.id.tv_dynamic_details_1_time);
            mContent = (TextView) itemView.findViewById(R.id.tv_dynamic_details_1_content);
            mGridView = (GridView) itemView.findViewById(R.id.gv_dynamic_details_1_gridView);
            mFabulous = (TextView) itemView.findViewById(R.id.tv_dynamic_details_1_fabulous);
            mComment = (TextView) itemView.findViewById(R.id.tv_dynamic_details_1_comment);
        }

        public void bindView(int position) {
            // With "1" the entry is cast to DynamicDetailsComment1Item and with "2" to
            // DynamicDetailsBelle1Item; a mismatch between mType and the list contents throws
            // ClassCastException here.
            switch (mType) {
            case "1" :
                mItem1 = (DynamicDetailsComment1Item) getData().get(position);
                setData(mItem1);
                break;
            case "2" :
                mItem2 = (DynamicDetailsBelle1Item) getData().get(position);
                setData(mItem2);
                break;
            }
        }

        @SuppressLint("SetTextI18n")
        private void setData(final DynamicDetailsComment1Item item) {
            // The mG badge is visible only for user id 1, the same id whose avatar clicks are
            // ignored.
            mG.setVisibility(item.getUserId() == 1 ? View.VISIBLE : View.GONE);

            if (!item.getUserIcon().isEmpty()) Picasso.with(getContext())
                    .load(item.getUserIcon())
                    .placeholder(R.drawable.sex_icon_g)
                    .error(R.drawable.sex_icon_g)
                    .resize(100, 100)
                    .centerCrop().into(mIcon);
            mName.setText(item.getUserName());
            mTime.setText(item.getTime());
            try {
                String content = URLDecoder.decode(item.getContent(), "UTF-8");

                mContent.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
                mContent.setText(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mFabulous.setText(String.valueOf(item.getPraise()));
            mComment.setText(String.valueOf(item.getReply()));

            // The grid is hidden when there are no images, and its adapter is built only when at
            // least one image exists.
            mGridView.setVisibility(item.getImgList().isEmpty() ? View.GONE : View.VISIBLE);

            if (!item.getImgList().isEmpty()) {
                DynamicGridAdapter adapter = new DynamicGridAdapter(getContext());

                adapter.addAll(item.getImgList());
                mGridView.setAdapter(adapter);
            }
            // Liked post ids for the current user are read from PraiseDao on every bind, keeping
            // only type 1 records and skipping duplicates; records (pasteId 7, type 1), (7, 1) and
            // (9, 2) give [7], so an item with id 7 shows the filled icon. The database is closed
            // before the icon is chosen.
            PraiseDao praiseDao = new PraiseDao(getContext());
            List<PraiseEntity> praiseList = praiseDao.find(App.getApp().getUserEntity().get_id());
            List<Integer> PraiseId = new ArrayList<>();

            if (!praiseList.isEmpty()) {
                for (int i = 0 ; i < praiseList.size(); i++) {
                    if (!PraiseId.contains(praiseList.get(i).getPasteId()) && praiseList.get(i).getType() == 1)
                        PraiseId.add(praiseList.get(i).getPasteId());
                }
            }
            praiseDao.closeDB();

            // The liked state picks between the filled and the empty icon by whether this item's
            // id is in the collected list.
            Drawable img = getContext().getResources().getDrawable(PraiseId.contains(item.getId()) ? R.drawable.dynamic_fabulous_y : R.drawable.dynamic_fabulous_n);
            // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds
            // are set to its minimum size first or the icon would not appear.
            img.setBounds(0,0, img.getMinimumWidth(), img.getMinimumHeight());
            mFabulous.setCompoundDrawables(img,null,null,null);

            // The listener is rebound on each bind and captures the final item parameter, so a
            // recycled row's avatar always refers to the entry just bound.
            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getUserId() == 1) return;
                    if (item.getUserId() == App.getApp().getUserEntity().get_id()) {
                        //如果点击的头像id等于当前用户id转到个人资料界面
                        JumpUtil.newInstance().jumpRight(getContext(), PersonalActivity.class);
                    } else {
                        Bundle bundle = new Bundle();

                        bundle.putString("id", String.valueOf(item.getUserId()));
                        bundle.putString("type", "2");

                        JumpUtil.newInstance().jumpRight(getContext(), getFriendIds().contains(item.getUserId()) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
                    }
                }
            });
        }
        private void setData(final DynamicDetailsBelle1Item item) {
            // Rows of this kind never show the mG badge, whatever the user id.
            mG.setVisibility(View.GONE);

            if (!item.getUserIcon().isEmpty()) Picasso.with(getContext())
                    .load(item.getUserIcon())
                    .placeholder(R.drawable.sex_icon_g)
                    .error(R.drawable.sex_icon_g)
                    .resize(100, 100)
                    .centerCrop().into(mIcon);
            mName.setText(item.getUserName());
            mTime.setText(item.getTime());
            try {
                String content = URLDecoder.decode(item.getContent(), "UTF-8");

                mContent.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
                mContent.setText(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mFabulous.setText(String.valueOf(item.getPraise()));
            mComment.setText(String.valueOf(item.getReply()));

            mGridView.setVisibility(item.getImgList().isEmpty() ? View.GONE : View.VISIBLE);

            if (!item.getImgList().isEmpty()) {
                DynamicGridAdapter adapter = new DynamicGridAdapter(getContext());

                adapter.addAll(item.getImgList());
                mGridView.setAdapter(adapter);
            }

            // Same liked-state lookup as the other overload, but only type 2 records count, so a
            // post liked as type 1 with the same id does not light this icon.
            PraiseDao praiseDao = new PraiseDao(getContext());
            List<PraiseEntity> praiseList = praiseDao.find(App.getApp().getUserEntity().get_id());
            List<Integer> PraiseId = new ArrayList<>();

            if (!praiseList.isEmpty()) {
                for (int i = 0 ; i < praiseList.size(); i++) {
                    if (!PraiseId.contains(praiseList.get(i).getPasteId()) && praiseList.get(i).getType() == 2)
                        PraiseId.add(praiseList.get(i).getPasteId());
                }
            }
            praiseDao.closeDB();

            Drawable img = getContext().getResources().getDrawable(PraiseId.contains(item.getId()) ? R.drawable.dynamic_fabulous_y : R.drawable.dynamic_fabulous_n);
            img.setBounds(0,0, img.getMinimumWidth(), img.getMinimumHeight());
            mFabulous.setCompoundDrawables(img,null,null,null);

            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getUserId() == 1) return;
                    if (item.getUserId() == App.getApp().getUserEntity().get_id()) {
                        //如果点击的头像id等于当前用户id转到个人资料界面
                        JumpUtil.newInstance().jumpRight(getContext(), PersonalActivity.class);
                    } else {
                        Bundle bundle = new Bundle();

                        bundle.putString("id", String.valueOf(item.getUserId()));
                        bundle.putString("type", "2");

                        JumpUtil.newInstance().jumpRight(getContext(), getFriendIds().contains(item.getUserId()) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
                    }
                }
            });
        }
    }

    public class CommentViewHolder {
        private final TextView mName;
        private final TextView mContent;

        /**
         * One of these four is set per bind, picked by mType; the rest keep earlier values or
         * null.
         */
        private DynamicDetailsComment2Item mItem1 = null;
        private DynamicDetailsBelle2Item mItem2 = null;
        private DynamicDetailsMessage2Item mItem3 = null;
        private DynamicDetailsQuestions2Item mItem4 = null;

        public CommentViewHolder(View itemView) {
            mName = (TextView) itemView.findViewById(R.id.tv_details_comment_name);
            mContent = (TextView) itemView.findViewById(R.id.tv_details_comment_content);
        }

        @SuppressLint("SetTextI18n")
        public void bindView(int position) {
            // "1" to "4" map to the comment, belle, message and questions reply classes in that
            // order; any other mType leaves the row's text unchanged.
            switch (mType) {
                case "1":
                    mItem1 = (DynamicDetailsComment2Item) getData().get(position);

                    // The author name is followed by " : ", so "abc" shows as "abc : " before the
                    // reply text.
                    mName.setText(String.format("%s : ", mItem1.getName()));

                    try {
                        // Reply text is URL-decoded before display; on a decode exception only the
                        // stack trace is printed and the previous text stays.
                        mContent.setText(URLDecoder.decode(mItem1.getContent(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "2":
                    mItem2 = (DynamicDetailsBelle2Item) getData().get(position);

                    mName.setText(String.format("%s : ", mItem2.getName()));

                    try {
                        mContent.setText(URLDecoder.decode(mItem2.getContent(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "3":
                    mItem3 = (DynamicDetailsMessage2Item) getData().get(position);

                    mName.setText(String.format("%s : ", mItem3.getName()));

                    try {
                        mContent.setText(URLDecoder.decode(mItem3.getContent(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "4":
                    mItem4 = (DynamicDetailsQuestions2Item) getData().get(position);

                    mName.setText(String.format("%s : ", mItem4.getName()));

                    try {
                        mContent.setText(URLDecoder.decode(mItem4.getContent(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    //获取已经保存在本地数据库中的好友
    @NonNull
    private List<Integer> getFriendIds() {
        // Opens FriendDao on every call, copies each row's _id in the order returned, and closes
        // the database before returning; with no rows the result is an empty list, never null.
        FriendDao friendDao = new FriendDao(getContext());
        List<FriendEntity> friendEntities = friendDao.find();
        List<Integer> ids = new ArrayList<>();

        if (!friendEntities.isEmpty()) {
            // Ids are not de-duplicated; callers only use contains, so repeats do no harm.
            for (int i = 0 ; i < friendEntities.size(); i++) ids.add(friendEntities.get(i).get_id());
        }
        friendDao.closeDB();

        return ids;
    }
}

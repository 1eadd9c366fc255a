/*
 * Shows the "me" tab. It has a header with the user's avatar, name, company and tribe number, and
 * a column of rows that each open another activity. The view is inflated once and reused, and its
 * listeners are attached only when it is first created. onStart fills the header from
 * ZongLiaoApplication.config and getCustId each time the fragment starts, so changes made in other
 * screens show up when the user comes back.
 */
package com.dalmerex.zongliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.company.CompanyDetailActivity;
import com.dalmerex.zongliao.activity.dynamic.DynamicActivity;
import com.dalmerex.zongliao.activity.movement.MyMovementActivity;
import com.dalmerex.zongliao.activity.mycollect.MyCollectListActivity;
import com.dalmerex.zongliao.activity.personl.MeDetailActivity;
import com.dalmerex.zongliao.activity.personl.SettingActivity;
import com.dalmerex.zongliao.activity.red.MyWalletActivity;
import com.dalmerex.zongliao.activity.red.RedActivity;
import com.dalmerex.zongliao.activity.tribe.TribalManagementActivity;
import com.dalmerex.zongliao.activity.votesurvey.VoteSurveyListActivity;

public class MyFragment extends Fragment {

    private View view;

    // 头像
    private MaskImageView my_avatar;
    // 名字
    private TextView my_name;
    // 单位，数据
    private TextView unit_data_tv;
    // 部落号
    private TextView tribe_number_tv;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // initView and initLisenter run only on the first creation, so each row gets a single
        // listener.
        if (view == null) {
            view = paramLayoutInflater.inflate(R.layout.fragment_my_layout, null);
            initView();
            initLisenter();
        }
        // Detaches the reused view from any earlier container, because a view that already has a
        // parent cannot be added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        TextView title = (TextView) view.findViewById(R.id.title_textview);

        title.setText("我");

        view.findViewById(R.id.back_layout).setVisibility(View.INVISIBLE);

        // These fields are set here and read only in onStart, which runs after onCreateView has
        // set them.
        my_avatar = (MaskImageView) view.findViewById(R.id.my_avatar);
        my_name = (TextView) view.findViewById(R.id.my_name);
        unit_data_tv = (TextView) view.findViewById(R.id.unit_data_tv);
        tribe_number_tv = (TextView) view.findViewById(R.id.tribe_number_tv);

    }

    /**
     * Each row starts its target activity with no extras, so the target must get the data it needs
     * on its own.
     */
    private void initLisenter() {
        // 点击自己进入资料
        view.findViewById(R.id.me_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MeDetailActivity.class);
                startActivity(intent);
            }
        });

        // 进入公司详情
        view.findViewById(R.id.unit_data_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                startActivity(intent);
            }
        });
        // 个人动态
        view.findViewById(R.id.personal_dynamics_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), DynamicActivity.class);
                startActivity(intent);
            }
        });
        // 宗亲钱包
        view.findViewById(R.id.my_wallet_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intent);
            }
        });
        // 宗亲红
        view.findViewById(R.id.red_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), RedActivity.class);
                startActivity(intent);
            }
        });
        // 收藏
        view.findViewById(R.id.my_collect_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyCollectListActivity.class);
                startActivity(intent);
            }
        });
        // 部落管理
        view.findViewById(R.id.tribal_management_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), TribalManagementActivity.class);
                startActivity(intent);
            }
        });
        // 我的活动
        view.findViewById(R.id.my_movement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyMovementActivity.class);
                startActivity(intent);
            }
        });
        // 投票调研
        view.findViewById(R.id.vote_and_research_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), VoteSurveyListActivity.class);
                startActivity(intent);
            }
        });
        // 设置
        view.findViewById(R.id.setting_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        // Refilled on every start instead of once in initView, so the header reflects edits made
        // in other activities.
        my_avatar.SetUrl(ZongLiaoApplication.config.getUserAvatar(), true);
        unit_data_tv.setText(ZongLiaoApplication.config.getCompanyNameName());
        my_name.setText(ZongLiaoApplication.config.getUserName());
        // Joining with an empty string makes the value a String, so setText shows it as text
        // instead of treating an int as a resource id.
        tribe_number_tv.setText(ZongLiaoApplication.getCustId() + "");
        super.onStart();
    }

}

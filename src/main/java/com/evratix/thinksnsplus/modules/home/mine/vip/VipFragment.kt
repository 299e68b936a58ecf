/*
 * Shows the VIP membership screen: a horizontally paging list of tier cards, a four-column grid of
 * privileges, a grid of price options for the tier in view, and a pay button. VIP configuration
 * reaches getVipConfigSuccess, which rebuilds the cards and then refreshes privileges, the price
 * header, the price list and the pay button, in that order. Swiping to another card runs the same
 * refresh chain. Fields carry the shared state: level names the tier in view, selectedDuration the
 * chosen price option, and the choosed flags on the config's cost beans keep that selection. The
 * pay button checks the system VIP switch and the protocol checkbox, then shows a warning, an
 * upgrade popup or a payment popup that hands level and duration to the presenter.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.jakewharton.rxbinding.view.RxView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.TimeUtils
import com.evratix.commonconfig.widget.NoPullRecycleView
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.base.AppConfigDataHandler
import com.evratix.thinksnsplus.data.beans.vip.VipCardBean
import com.evratix.thinksnsplus.data.beans.vip.VipConfigBean
import com.evratix.thinksnsplus.data.beans.vip.VipCostBean
import com.evratix.thinksnsplus.data.beans.vip.VipPrivilegeBean
import com.evratix.thinksnsplus.modules.register.rule.UserRuleActivity
import com.evratix.thinksnsplus.utils.VipUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

/**
 * Fragment side of VipContract: the presenter supplies system config, gold name and the VIP
 * config, and it receives pay and upgrade requests from the popups.
 */
class VipFragment : TSFragment<VipContract.Presenter>(), VipContract.View {

    companion object {
        /**
         * The bundle is passed through unchanged as the fragment arguments; this class never reads
         * it.
         */
        fun newInstance(bundle: Bundle?): VipFragment = VipFragment().apply {
            arguments = bundle
        }
    }

    private lateinit var mVipCardAdapter: CommonAdapter<VipCardBean>
    private lateinit var mVipPrivilegeAdapter: CommonAdapter<VipPrivilegeBean>
    /**
     * Nullable because it is created only in refreshCostHeader; a fresh adapter replaces it each
     * time the header is rebuilt.
     */
    private var costAdapter: CommonAdapter<VipCostBean>? = null
    /**
     * Toggled by the protocol row and forced to true by applyDefaultLevel for existing members;
     * payment is refused while it is false.
     */
    private var protocolChecked: Boolean = false
    /**
     * Adapter position of the first fully visible card, updated on every scroll step; it can
     * differ from the position the UI was last refreshed for.
     */
    private var currentPosition: Int = 0
    /**
     * Card position the privilege and price views were last built for; the idle-scroll handler
     * refreshes only when it differs from currentPosition.
     */
    private var selectedPosition: Int = 0
    private var vipConfig: VipConfigBean? = null
    /**
     * Built once and reused; its click listeners read level and selectedDuration when clicked, so
     * a reused popup pays for the current selection.
     */
    private var payPopup: ActionPopupWindow? = null
    private var exchangePopup: ActionPopupWindow? = null
    /**
     * Set by refreshPrivilegeList when the private-topic item was inserted, which shifts the later
     * privilege items down by one index.
     */
    private var lowTopicEnabled: Boolean = false
    private var middleTopicEnabled: Boolean = false
    /**
     * Number of enabled price options for the current level, computed by refreshCostHeader and
     * read by updatePayState to hide the price list when it is zero.
     */
    private var costCount: Int = 0

    /**
     * Backing list of the card adapter: low first, then middle, each only if enabled, so index 1
     * exists only when both tiers are enabled.
     */
    private var cards: ArrayList<VipCardBean> = ArrayList()
    private var privileges: ArrayList<VipPrivilegeBean> = ArrayList()
    private var costs: ArrayList<VipCostBean> = ArrayList()
    /**
     * Tier key compared against the config sections; the code handles "low" and "middle", and
     * refreshPrivilegeList also names "high".
     */
    private var level: String = "low"
    /**
     * Duration of the selected price option, used to find the matching cost bean and passed to the
     * presenter's pay calls.
     */
    private var selectedDuration: Int = VipCostBean.COST_MONTH

    /**
     * 绑定各种控件的点击事件
     *
     * 包含返回按钮、协议勾选、协议跳转、支付按钮等控件
     */
    private fun bindClickListeners() {
        // Each button throttles clicks to one per second, so double taps do not open two screens
        // or two popups.
        RxView.clicks(view!!.findViewById(R.id.iv_vip_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { mActivity.finish() }

        RxView.clicks(view!!.findViewById(R.id.ll_vip_protrol))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Only the local flag and the icon change; nothing is sent to the presenter
                    // until pay is pressed.
                    protocolChecked = !protocolChecked
                    view!!.findViewById<ImageView>(R.id.iv_vip_protrol).setImageResource(
                            if (protocolChecked) R.mipmap.vip_choose else R.mipmap.vip_circle_line
                    )
                }

        RxView.clicks(view!!.findViewById(R.id.tv_vip_protrol))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { UserRuleActivity.start(mActivity, "vip_protrol") }

        RxView.clicks(view!!.findViewById(R.id.tv_vip_pay))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                // Without a system config, or with the VIP switch off, the click does nothing;
                // setPayButtonText has already shown the closed text in that case.
                val config = mPresenter.systemConfigBean ?: return@subscribe
                if (!config.isVipSwitch()) {
                    return@subscribe
                }
                if (protocolChecked) {
                    // A middle-tier member viewing the low card is told they already hold the
                    // higher tier instead of being offered a purchase.
                    if (
                            isMemberOfLevel("middle")
                            && level == "low"
                    ) {
                        showSnackWarningMessage(getString(
                                R.string.vip_pay_low_tip_format,
                                vipConfig!!.config.middle.name,
                                vipConfig!!.config.low.name
                        ))
                    } else if (isUpgradable()) {
                        showExchangePopup()
                    } else {
                        showPayPopup()
                    }
                } else {
                    // Payment is blocked until the protocol checkbox is ticked.
                    showSnackErrorMessage(getString(R.string.read_and_agree_protrol))
                }
            }
    }

    private fun showPayPopup() {
        // A popup built earlier is shown again as is; its listeners still read the current fields.
        if (payPopup != null) {
            payPopup!!.show()
            return
        }
        payPopup = ActionPopupWindow.builder()
                .item1Str(getString(R.string.alipay))
                .item2Str(getString(R.string.wxpay))
                .bottomStr(getString(R.string.cancel))
                .isOutsideTouch(true)
                .isFocus(true)
                .backgroundAlpha(0.8f)
                .with(activity)
                .item1ClickListener {
                    payPopup!!.hide()
                    mPresenter.goPayWithAlipay(level, selectedDuration)
                }.item2ClickListener {
                    payPopup!!.hide()
                    mPresenter.goPayWithWechat(level, selectedDuration)
                }.bottomClickListener {
                    payPopup!!.hide()
                }
                .build()
        payPopup!!.show()
    }

    /**
     * 初始化卡片相关的RecyclerView
     *
     * 包括分页指示器、滚动监听器和适配器初始化
     */
    private fun initCardView() {
        // 创建并配置SnapHelper，使卡片具有分页效果
        val snapHelper: SnapHelper = PagerSnapHelper()
        // PagerSnapHelper makes a fling stop with a single card centred, so one card is fully
        // visible once scrolling settles.
        snapHelper.attachToRecyclerView(view!!.findViewById(R.id.rv_vip_card))

        // 添加滚动监听器，用于更新卡片选中状态
        view!!.findViewById<RecyclerView>(R.id.rv_vip_card)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Refreshing only when scrolling settles avoids rebuilding the grids for
                        // every intermediate position during a swipe.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            try {
                                // Example: swiping from low (0) to middle (1) leaves
                                // currentPosition 1 and selectedPosition 0, so level becomes
                                // cards[1].level and every dependent view is rebuilt once.
                                if (selectedPosition != currentPosition) {
                                    level = cards[currentPosition].level
                                    selectedPosition = currentPosition
                                    refreshPrivilegeList()
                                    refreshCostHeader()
                                    refreshCostList()
                                    updatePayState()
                                    updateGiveAwayTitleText()
                                }
                            } catch (e: ArrayIndexOutOfBoundsException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                        layoutManager?.let {
                            // This runs on every scroll step, so by the time the state goes idle
                            // it holds the card the snap helper settled on.
                            currentPosition = it.findFirstCompletelyVisibleItemPosition()
                        }
                    }
                })

        // 配置卡片尺寸
        val left = ConvertUtils.dp2px(context, 18f)
        val spacing = ConvertUtils.dp2px(context, 8f)
        // Each card is the screen width minus an 18dp margin on both sides; the adapter also
        // receives the margin and the 8dp gap between cards.
        val width = DeviceUtils.getScreenWidth(context) - 2 * left

        // 设置RecyclerView及其适配器
        view!!.findViewById<RecyclerView>(R.id.rv_vip_card).apply {
            layoutManager = LinearLayoutManager(this@VipFragment.context, RecyclerView.HORIZONTAL, false)
            // The adapter is given the same cards list, so clearing and refilling it in
            // getVipConfigSuccess only needs a notify.
            mVipCardAdapter = VipCardAdapter(width, this@VipFragment, left, spacing, this@VipFragment.context, cards)
            adapter = mVipCardAdapter
        }
    }

    /**
     * 刷新费用相关的列表显示
     *
     * 根据当前选中的等级，更新费用选项列表，
     * 并确保选中项在集合中存在。
     */
    private fun refreshCostList() {
        // The list is refilled in place because the cost adapter created in refreshCostHeader
        // holds this same list object.
        costs.clear()

        // 根据VIP等级添加对应的费用选项
        when (level) {
            "low" -> {
                if (isLowEnabled()) {
                    // Only enabled options are kept, in config order; a level other than low or
                    // middle, or a disabled tier, leaves the list empty.
                    for (cost in vipConfig!!.config.low.setting) {
                        if (cost.enable) {
                            costs.add(cost)
                        }
                    }
                }
            }

            "middle" -> {
                if (isMiddleEnabled()) {
                    for (cost in vipConfig!!.config.middle.setting) {
                        if (cost.enable) {
                            costs.add(cost)
                        }
                    }
                }
            }
        }

        // 检查选中项是否存在于集合中，如不存在则选择第一项
        var choosedPosition = -1
        // The choosed flags live on the config beans themselves, so a choice made earlier for this
        // tier is found again here.
        for (i in costs.indices) {
            if (costs[i].choosed) {
                choosedPosition = i
                break
            }
        }

        // Example: options [month, season] with neither chosen marks month and sets
        // selectedDuration to its duration; with season chosen, selectedDuration becomes season's.
        // An empty list leaves selectedDuration unchanged.
        if (choosedPosition == -1 && costs.isNotEmpty()) {
            costs[0].choosed = true
            selectedDuration = costs[0].duration
        } else if (choosedPosition != -1) {
            try {
                selectedDuration = costs[choosedPosition].duration
            } catch (e: Exception) {
            }
        }

        // Safe-call because no adapter exists before refreshCostHeader has run with at least one
        // enabled option.
        costAdapter?.notifyDataSetChanged()
    }

    private fun refreshCostHeader() {
        // Recounted from the config for the current level; it matches the number of items
        // refreshCostList will put in costs.
        costCount = 0

        if (level == "low") {
            if (isLowEnabled()) {
                view!!.findViewById<TextView>(R.id.tv_vip_privilege_cost).text =
                        getString(
                                R.string.vip_cost_top_tip_format,
                                vipConfig?.config?.low?.name
                        )
                for (cost in vipConfig!!.config.low.setting) {
                    if (cost.enable) {
                        costCount++
                    }
                }
            }
        } else if (level == "middle") {
            if (isMiddleEnabled()) {
                view!!.findViewById<TextView>(R.id.tv_vip_privilege_cost).text =
                        getString(
                                R.string.vip_cost_top_tip_format,
                                vipConfig!!.config.middle.name
                        )
                for (cost in vipConfig!!.config.middle.setting) {
                    if (cost.enable) {
                        costCount++
                    }
                }
            }
        }
        // With no enabled options both the price list and its heading are hidden and no adapter is
        // built.
        if (costCount < 1) {
            view!!.findViewById<NoPullRecycleView>(R.id.rv_vip_cost).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_vip_privilege_cost).visibility = View.GONE
            return
        }
        view!!.findViewById<TextView>(R.id.tv_vip_privilege_cost).visibility = View.VISIBLE
        val costCardSpacing = resources.getDimensionPixelOffset(R.dimen.vip_cost_card_sapcing)
        // Cells share the screen width after costCount + 1 gaps. Example: a 1080px screen, 20px
        // spacing and 3 options give (1080 - 4 * 20) / 3 = 333px per cell.
        val width =
                (DeviceUtils.getScreenWidth(context) - (costCount + 1) * costCardSpacing) / costCount
        view!!.findViewById<NoPullRecycleView>(R.id.rv_vip_cost).apply {
            layoutManager = GridLayoutManager(this@VipFragment.context, costCount)
            // A new adapter is created each time because the cell width and column count depend on
            // costCount; it wraps the shared costs list.
            costAdapter =
                    object : CommonAdapter<VipCostBean>(this@VipFragment.context, R.layout.item_vip_cost, costs) {
                        override fun convert(holder: ViewHolder, t: VipCostBean, position: Int) {
                            // The width is fixed per cell so that costCount cells and their gaps
                            // fill one grid row exactly.
                            holder.getView<View>(R.id.cl_cost_container).layoutParams.width =
                                    width
                            holder.setBackgroundRes(
                                    R.id.cl_cost_container, if (t.choosed) {
                                R.drawable.bg_vip_cost_choosed
                            } else {
                                R.drawable.bg_vip_cost_choose
                            }
                            )
                            holder.setText(
                                    R.id.tv_cost, ConvertUtils.getPrettyNumber(t.price.toString())
                            )
                            // The tip line shows the price divided by the duration constant: month
                            // shows the raw price, season divides by COST_SEASON and year by
                            // COST_YEAR.
                            if (t.duration == VipCostBean.COST_MONTH) {
                                holder.setText(
                                        R.id.tv_cost_type, getString(R.string.month_card)
                                )
                                holder.setText(
                                        R.id.tv_cost_tip, getString(
                                        R.string.vip_cost_tip_format, ConvertUtils.getPrettyNumber(
                                        t.price.toString()
                                )
                                )
                                )
                            } else if (t.duration == VipCostBean.COST_SEASON) {
                                holder.setText(
                                        R.id.tv_cost_type, getString(R.string.season_card)
                                )
                                holder.setText(
                                        R.id.tv_cost_tip, getString(
                                        R.string.vip_cost_tip_format, ConvertUtils.getPrettyNumber(
                                        (t.price / VipCostBean.COST_SEASON).toString()
                                )
                                )
                                )
                            } else if (t.duration == VipCostBean.COST_YEAR) {
                                holder.setText(
                                        R.id.tv_cost_type, getString(R.string.year_card)
                                )
                                holder.setText(
                                        R.id.tv_cost_tip, getString(
                                        R.string.vip_cost_tip_format, ConvertUtils.getPrettyNumber(
                                        (t.price / VipCostBean.COST_YEAR).toString()
                                )
                                )
                                )
                            }
                            // Selecting a cell keeps a single chosen option: all flags are
                            // cleared, this one is set, then the grid, the pay button and the
                            // giveaway title are refreshed.
                            holder.setOnClickListener(R.id.cl_cost_container) {
                                // 避免重复多次刷新
                                if (t.choosed) return@setOnClickListener
                                // Clearing every flag first keeps exactly one option marked as
                                // chosen.
                                for (cost in costs) {
                                    cost.choosed = false
                                }
                                costs[position].choosed = true
                                selectedDuration = costs[position].duration
                                costAdapter?.notifyDataSetChanged()
                                updatePayState()
                                updateGiveAwayTitleText()
                            }
                        }
                    }
            adapter = costAdapter
        }
    }

    private fun refreshPrivilegeList() {
        // The list is rebuilt from scratch and both topic flags are reset, so they describe only
        // the level now in view.
        privileges.clear()
        lowTopicEnabled = false
        middleTopicEnabled = false
        // Order matters: updateGiveAwayTitleText finds the vip_tip4 item by index, which is 2, or
        // 3 when the topic item is inserted here.
        var bean = VipPrivilegeBean()
        bean.title = getString(R.string.vip_tip1)
        bean.resId = R.mipmap.privilege1
        privileges.add(bean)
        // 各等级展示的特权数量，可创建私密话题时多一项
        var lowPrivilegeCount = 3
        var middlePrivilegeCount = 7
        // The private-topic item is added only for the current level when that tier allows it, and
        // the heading count goes up by one to match.
        if (level == "low" && vipConfig!!.config.low.createPrivateTopic) {
            bean = VipPrivilegeBean()
            bean.title = getString(R.string.vip_tip2, vipConfig!!.config.low.topic_num)
            bean.resId = R.mipmap.privilege2
            privileges.add(bean)
            lowTopicEnabled = true
            lowPrivilegeCount = 4
        } else if (level == "middle" && vipConfig!!.config.middle.createPrivateTopic) {
            bean = VipPrivilegeBean()
            bean.title = getString(R.string.vip_tip2, vipConfig!!.config.middle.topic_num)
            bean.resId = R.mipmap.privilege2
            privileges.add(bean)
            middleTopicEnabled = true
            middlePrivilegeCount = 8
        }
        // Falls back to the generic VIP string when the tier has no name or the name is empty.
        val vipName: CharSequence? = when (level) {
            "high" -> vipConfig?.config?.high?.name
            "low" -> vipConfig?.config?.low?.name
            "middle" -> vipConfig?.config?.middle?.name
            else -> getString(R.string.vip)
        }.takeIf { !it.isNullOrEmpty() } ?: getString(R.string.vip)
        bean = VipPrivilegeBean()
        bean.title = getString(R.string.vip_tip3, vipName)
        bean.resId = R.mipmap.privilege3
        privileges.add(bean)
        bean = VipPrivilegeBean()
        bean.title = getString(R.string.vip_tip4)
        bean.resId = R.mipmap.privilege4
        privileges.add(bean)
        // Any level other than low, including middle, adds four more items and titles the section
        // with the middle tier's name; 4 items plus these 4 give the count 8 used when the topic
        // item is present.
        if (level != "low") {
            try {
                view!!.findViewById<TextView>(R.id.tv_vip_privilege_title).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_vip_privilege_title).text =
                        getString(
                                R.string.vip_card_privilege_top_tip,
                                vipConfig!!.config.middle.name, middlePrivilegeCount
                        )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // These four items appear only for non-low levels, which is why middlePrivilegeCount
            // starts at 7 and lowPrivilegeCount at 3.
            bean = VipPrivilegeBean()
            bean.title = getString(R.string.fast_verify)
            bean.resId = R.mipmap.privilege5
            privileges.add(bean)
            bean = VipPrivilegeBean()
            bean.title = getString(R.string.privite_vip_activity, vipName)
            bean.resId = R.mipmap.privilege6
            privileges.add(bean)
            bean = VipPrivilegeBean()
            bean.title = getString(R.string.private_vip_kown, vipName)
            bean.resId = R.mipmap.privilege7
            privileges.add(bean)
            bean = VipPrivilegeBean()
            bean.title = getString(R.string.vip_hot_dynamic)
            bean.resId = R.mipmap.privilege8
            privileges.add(bean)
        } else {
            try {
                view!!.findViewById<TextView>(R.id.tv_vip_privilege_title).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_vip_privilege_title).text =
                        getString(
                                R.string.vip_card_privilege_top_tip, vipConfig!!.config.low.name,
                                lowPrivilegeCount
                        )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The adapter wraps the privileges list created in initPrivilegeView, so it must exist
        // before this runs.
        mVipPrivilegeAdapter.notifyDataSetChanged()
    }

    /**
     * 初始化特权列表视图
     *
     * 创建并配置特权展示的RecyclerView及其适配器
     */
    private fun initPrivilegeView() {
        view!!.findViewById<NoPullRecycleView>(R.id.rv_vip_card_privilege).apply {
            // Four columns, so the low tier fills a single row and the middle tier two rows.
            layoutManager = GridLayoutManager(this@VipFragment.context, 4)
            mVipPrivilegeAdapter = VipPrivilegeAdapter(this@VipFragment.context, privileges)
            adapter = mVipPrivilegeAdapter
        }
    }

    /**
     * 检查低级VIP是否启用
     *
     * @return 低级VIP启用状态
     */
    private fun isLowEnabled(): Boolean {
        // Reads vipConfig with a non-null assertion, so callers must run only after a config has
        // been stored.
        return vipConfig!!.config.low.enable
    }

    /**
     * 检查中级VIP是否启用
     *
     * @return 中级VIP启用状态
     */
    private fun isMiddleEnabled(): Boolean {
        return vipConfig!!.config.middle.enable
    }

    private fun setPayButtonText(buttonText: String) {
        // A missing system config counts as the switch being off.
        val isVipSwitchOpen = mPresenter.systemConfigBean?.isVipSwitch ?: false
        view!!.findViewById<TextView>(R.id.tv_vip_pay).text = if (isVipSwitchOpen) {
            buttonText
        } else {
            // When the switch is off the closed-state text is shown and the button also takes the
            // disabled background.
            getString(R.string.vip_closed_button_tip).apply {
                view!!.findViewById<TextView>(R.id.tv_vip_pay).setBackgroundResource(R.drawable.bg_vip_pay_button_disable)

            }
        }

    }

    private fun setPayTextColor(textColor: Int) {
        val isVipSwitchOpen = mPresenter.systemConfigBean?.isVipSwitch ?: false
        // With the switch off the requested color is ignored and the default gold is always used.
        val color = ContextCompat.getColor(
                context!!,
                if (isVipSwitchOpen) textColor else R.color.vip_gold_corlor
        )
        view!!.findViewById<TextView>(R.id.tv_vip_pay).setTextColor(color)
    }

    private fun isVipMember(): Boolean {
        // The current user must exist and VipUtils must accept their vip data; every member check
        // below builds on this.
        return AppApplication.getCurrentLoginAuth().user != null && VipUtils.checkIsMember(AppApplication.getCurrentLoginAuth().user.vip)
    }

    private fun getVipEndTimeText(): String = if (isVipMember()) {
        VipUtils.getVipEndTimeDisplay(AppApplication.getCurrentLoginAuth().user.vip.end_time)
    } else ""

    private fun getExpireDateText(): String = if (isVipMember()) {
        // For members, the config's exchange value is read as a UTC time, converted to local time
        // and formatted as a date; for others, today's date is shown.
        val expireTime = TimeUtils.utc2LocalLong(vipConfig!!.exchange)
        TimeUtils.getYeayMonthDay(expireTime)
    } else {
        TimeUtils.getYeayMonthDay(System.currentTimeMillis())
    }

    private fun isMemberOfLevel(level: String): Boolean {
        // Compares the user's vip level string with the tier key, for example "middle".
        return isVipMember() && AppApplication.getCurrentLoginAuth().user.vip.level == level
    }

    private fun isUpgradable(): Boolean {
        // True only for a low-tier member while the middle card is in view; the pay click then
        // offers an upgrade.
        return isVipMember()
                && isMemberOfLevel("low")
                && level == "middle"
    }

    private fun applyDefaultLevel() {
        // Members already accepted the protocol, so the checkbox is pre-ticked for them.
        if (isVipMember()) {
            protocolChecked = true
            view!!.findViewById<ImageView>(R.id.iv_vip_protrol)
                    .setImageResource(R.mipmap.vip_choose)
            // A middle-tier member is moved to the second card; size > 1 ensures both tiers exist,
            // so index 1 is the middle card.
            if (cards.size > 1 && isMemberOfLevel("middle")) {
                try {
                    view!!.findViewById<RecyclerView>(R.id.rv_vip_card).scrollToPosition(1)
                    level = cards[1].level
                    // Both positions are set to 1 so the idle-scroll handler sees no change and
                    // does not refresh again.
                    currentPosition = 1
                    selectedPosition = 1
                    refreshPrivilegeList()
                    refreshCostHeader()
                    refreshCostList()
                    updatePayState()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showExchangePopup() {
        // A new popup is built on every call and replaces the stored one; confirming asks the
        // presenter to upgrade.
        exchangePopup = ActionPopupWindow.builder()
                .desStr(getString(R.string.vip_exchange_tip))
                .item2Str(getString(R.string.determine))
                .bottomStr(getString(R.string.cancel))
                .isOutsideTouch(true)
                .isFocus(true)
                .with(activity)
                .item2ClickListener {
                    exchangePopup?.hide()
                    mPresenter.upgradeVip()
                }.bottomClickListener {
                    exchangePopup?.hide()
                }.build()
        exchangePopup?.show()
    }

    private fun updateGiveAwayTitleText() {
        // 更新扩充权限的标题
        if (level == "low") {
            for (cost in vipConfig!!.config.low.setting) {
                if (cost.duration == selectedDuration) {
                    // Index 2, or 3 after the topic item, is the vip_tip4 entry; its title is
                    // replaced with the giveaway text plus the selected option's currency and the
                    // presenter's gold name.
                    privileges[if (lowTopicEnabled) 3 else 2].title =
                            getString(R.string.give_away) + cost.currency + mPresenter.goldName
                }
            }
        } else if (level == "middle") {
            for (cost in vipConfig!!.config.middle.setting) {
                if (cost.duration == selectedDuration) {
                    privileges[if (middleTopicEnabled) 3 else 2].title =
                            getString(R.string.give_away) + cost.currency + mPresenter.goldName
                }
            }
        }
        // Runs even when no option matched selectedDuration, so the grid is simply redrawn.
        mVipPrivilegeAdapter.notifyDataSetChanged()
    }

    /**
     * 更新支付状态
     *
     * 根据当前选中的等级和时长，更新支付按钮的状认等
     */
    private fun updatePayState() {
        // Uses costCount from the last refreshCostHeader call, so that method must run before this
        // one.
        view!!.findViewById<NoPullRecycleView>(R.id.rv_vip_cost).visibility =
                if (costCount < 1) View.GONE
                else View.VISIBLE
        // Color is reset first so a dimmed state from a previous low-card view does not persist.
        setPayTextColor(R.color.vip_gold_corlor)
        if (level == "low") {
            for (cost in vipConfig!!.config.low.setting) {
                // The button text comes from the option whose duration matches; a member of this
                // level sees the renew wording, anyone else the buy wording, both with the
                // formatted price.
                if (cost.duration == selectedDuration) {
                    val buyTipText = getString(
                            if (isMemberOfLevel("low")) {
                                R.string.buy_member_renew_format
                            } else {
                                R.string.buy_member_format
                            }, ConvertUtils.getPrettyNumber(cost.price.toString())
                    )
                    setPayButtonText(buyTipText)
                }
            }
            // A middle-tier member looking at the low card gets a dimmed pay text, matching the
            // warning the pay click shows.
            if (isMemberOfLevel("middle")) {
                setPayTextColor(R.color.vip_gold_corlor_disable)
            }
        } else if (level == "middle") {
            for (cost in vipConfig!!.config.middle.setting) {
                if (cost.duration == selectedDuration) {
                    val buyTipText = getString(
                            if (isMemberOfLevel("middle")) {
                                R.string.buy_member_renew_format
                            } else {
                                R.string.buy_member_format
                            }, ConvertUtils.getPrettyNumber(cost.price.toString())
                    )

                    setPayButtonText(buyTipText)
                }
            }
        }
    }

    override fun getVipConfigSuccess(vipConfigBean: VipConfigBean) {
        // Stored first because every refresh method reads vipConfig with non-null assertions; the
        // adapters created in initView must also exist.
        vipConfig = vipConfigBean
        cards.clear()
        // Card order is low then middle, which applyDefaultLevel relies on when it jumps to index
        // 1.
        if (isLowEnabled()) cards.add(vipConfigBean.config.low)
        if (isMiddleEnabled()) cards.add(vipConfigBean.config.middle)
        mVipCardAdapter.notifyDataSetChanged()
        // Defaults to the low tier when enabled, else middle; with neither enabled, level keeps
        // its previous value.
        if (isLowEnabled()) {
            level = "low"
        } else if (isMiddleEnabled()) {
            level = "middle"
        }
        // refreshCostHeader must precede refreshCostList so the adapter exists and costCount is
        // set before the list is filled and notified.
        refreshPrivilegeList()
        refreshCostHeader()
        refreshCostList()
        updatePayState()
        // This may move a middle-tier member to the middle card and redo the refreshes; the
        // giveaway title is updated afterwards so it matches the final level.
        applyDefaultLevel()
        updateGiveAwayTitleText()
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun initData() {
        // A cached config, when present, is rendered at once; the presenter is then asked for the
        // config.
        vipConfig = AppConfigDataHandler.getInstance().getVipConfigBean()
        if (vipConfig != null) {
            getVipConfigSuccess(vipConfig!!)
        }
        mPresenter.getVipConfig()
    }

    override fun initView(rootView: View) {
        // The card list is pushed below the toolbar height plus the status bar height.
        val cardLayoutParams = view!!.findViewById<RecyclerView>(R.id.rv_vip_card).layoutParams as ConstraintLayout.LayoutParams
        cardLayoutParams.setMargins(
                0, resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(context), 0, 0
        )
        // The toolbar frame sits just below the status bar.
        val toolbarLayoutParams = view!!.findViewById<FrameLayout>(R.id.fl_vip_toolbar).layoutParams as RelativeLayout.LayoutParams
        toolbarLayoutParams.setMargins(
                0, DeviceUtils.getStatuBarHeight(context), 0, 0
        )
        bindClickListeners()
        initCardView()
        initPrivilegeView()
    }

    override fun snackViewDismissWhenTimeOut(prompt: Prompt?) {
        // The activity closes only after a success prompt times out; other prompt types leave the
        // screen open.
        if (Prompt.SUCCESS == prompt) {
            mActivity.finish()
        }
    }

    override fun setCenterTitle(): String {
        return getString(R.string.vip)
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun setStatusbarGrey(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    /**
     * Both popups are dismissed before the view is destroyed so no popup stays attached to a view
     * that is going away.
     */
    override fun onDestroyView() {
        dismissPop(payPopup)
        dismissPop(exchangePopup)
        super.onDestroyView()
    }
}

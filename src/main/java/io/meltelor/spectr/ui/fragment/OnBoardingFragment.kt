/*
 * Runs a three-page onboarding carousel. A ViewPager2 shows one image per page, while one title
 * and subtitle shared across pages are swapped and animated in as each page is selected.
 * currentPage, set by the page callback, drives both the Next button and the completion check
 * after a drag. Finishing logs a completion event, and the close button logs a close event. Both
 * end by passing the host activity to onClose. getItemCount and all three resource arrays assume
 * exactly three pages.
 */
package io.meltelor.spectr.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager2.widget.ViewPager2
import com.syvania.core.ui.fragment.CoreFragment
import com.syvania.core.utils.viewBinding
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.analytics.OnboardingEvents
import io.meltelor.spectr.viewmodel.OnBoardingModel
import io.meltelor.spectr.databinding.OnboardingPageBinding

class OnBoardingFragment(
    private val onClose: (FragmentActivity) -> Unit
): CoreFragment<OnBoardingModel>() {

    companion object {
        fun show(activity: FragmentActivity) {
            val tag = OnBoardingFragment::class.java.simpleName
            // Replaces whatever is in R.id.container, letting the fragment manager build the
            // instance from its class with an empty argument bundle, tagged with the simple class
            // name. commitAllowingStateLoss lets this run even after the activity has saved its
            // state.
            activity.supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.container,
                    OnBoardingFragment::class.java,
                    Bundle(),
                    tag
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * Holds the selected page, from 0 to 2. Only onPageSelected writes it; Next and the idle check
     * read it.
     */
    var currentPage = 0

    /**
     * These arrays are indexed by page position, so their order must match pageImageResIds in the
     * adapter.
     */
    private val headerResIds =
        intArrayOf(R.string.boarding_header_1, R.string.boarding_header_2, R.string.boarding_header_3)
    private val subheaderResIds =
        intArrayOf(
            R.string.boarding_subheader_1, R.string.boarding_subheader_2,
            R.string.boarding_subheader_3
        )

    /**
     * Resolved through OnBoardingBindingFactory against the fragment_onboarding view inflated in
     * onCreateView.
     */
    private val binding by viewBinding(OnBoardingBindingFactory)
    private val model = OnBoardingModel()
    private val pagerAdapter = OnBoardingPagerAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the log line and the analytics impression fire on every view creation, including
        // when the view is created again.
        SpectrLog.info("OnBoarding impression")
        OnboardingEvents.logOnboardingImpression()
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Set while the pager settles after a fling, so the texts stay hidden until the page is selected.
            private var autoScrolling = false

            // Any movement hides the texts. A swipe normally goes DRAGGING, then SETTLING (setting
            // autoScrolling), then IDLE. In that case the texts come back through onPageSelected,
            // not here. Only a drag that reaches IDLE without settling, such as pulling past the
            // last page, shows them here. If that happens on page 2, onboarding completes. A Next
            // tap also settles, so it never completes onboarding through this path.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) autoScrolling = false
                if (state == ViewPager2.SCROLL_STATE_SETTLING) autoScrolling = true
                if (state != ViewPager2.SCROLL_STATE_IDLE) {
                    binding.tvTitle.visibility = View.GONE
                    binding.tvSubTitle.visibility = View.GONE
                }
                if (state == ViewPager2.SCROLL_STATE_IDLE && !autoScrolling) {
                    binding.tvTitle.visibility = View.VISIBLE
                    binding.tvSubTitle.visibility = View.VISIBLE
                    if (currentPage == 2) completeOnboarding()
                }
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
                // The fade (50 ms after a 70 ms delay) and the slide up from the bottom (140 ms)
                // run together, on the title and subtitle only.
                val transition = TransitionSet().apply {
                    addTransition(Fade().apply {
                        duration = 50
                        startDelay = 70
                    })
                    addTransition(Slide(Gravity.BOTTOM).apply {
                        duration = 140
                    })
                    ordering = TransitionSet.ORDERING_TOGETHER
                    addTarget(binding.tvTitle)
                    addTarget(binding.tvSubTitle)
                }
                // Must come before the text and visibility changes, so that the transition records
                // and animates them.
                TransitionManager.beginDelayedTransition(binding.root, transition)
                binding.tvTitle.setText(headerResIds[position])
                binding.tvSubTitle.setText(subheaderResIds[position])
                binding.tvTitle.visibility = View.VISIBLE
                binding.tvSubTitle.visibility = View.VISIBLE
            }
        })
        binding.btnNext.setOnClickListener {
            // For example, on page 1 a tap moves the pager to item 2, and a tap on page 2
            // completes onboarding.
            if (currentPage < 2) {
                binding.viewPager.currentItem = binding.viewPager.currentItem + 1
            } else {
                completeOnboarding()
            }
        }
        binding.btnClose.setOnClickListener {
            OnboardingEvents.logOnboardingClose()
            notifyClose()
        }
    }

    private fun completeOnboarding() {
        OnboardingEvents.logOnboardingComplete()
        notifyClose()
    }

    /**
     * Calls requireActivity, so the fragment must still be attached when this runs.
     */
    private fun notifyClose() = onClose(requireActivity())

    inner class OnBoardingPagerAdapter : RecyclerView.Adapter<OnBoardingPagerAdapter.OnBoardingPageViewHolder>() {
        private val pageImageResIds =
            intArrayOf(R.drawable.boarding_1, R.drawable.boarding_2, R.drawable.boarding_3)

        override fun getItemCount() = 3

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnBoardingPageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_onboarding_page, parent, false)
            return OnBoardingPageViewHolder(view)
        }

        override fun onBindViewHolder(holder: OnBoardingPageViewHolder, position: Int) {
            holder.bindPage(position)
        }

        inner class OnBoardingPageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            /**
             * Each holder binds its page layout once; bindPage then only swaps the image for the
             * given position.
             */
            private val binding = OnboardingPageBinding.bind(view)

            fun bindPage(position: Int) {
                binding.ivPage.setImageResource(pageImageResIds[position])
            }
        }

    }
}

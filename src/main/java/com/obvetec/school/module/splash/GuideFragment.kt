/*
 * Shows one guide page whose layout resource comes from the fragment arguments, and sends the user
 * to login from either of two buttons. getInstance stores the layout id in the arguments bundle,
 * onCreate reads it back into layoutID, and onCreateView inflates it. The fragment therefore has
 * to be created through getInstance or be given those arguments some other way.
 */
package com.obvetec.school.module.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.obvetec.school.AppConfig
import com.obvetec.school.R
import com.obvetec.school.module.login.activity.LoginActivity
import com.obvetec.sdk.base.common.MMKVUtils

class GuideFragment : Fragment() {

    private var layoutID: Int = 0
    private var tvJump:TextView? = null
    private var tvGo:TextView? = null

    companion object {
        const val KEY_PAGER_LAYOUT = "KEY_PAGER_LAYOUT"

        @JvmStatic
        fun getInstance(@LayoutRes layoutID: Int): GuideFragment {
            val fragment = GuideFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_PAGER_LAYOUT, layoutID)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Saves the guide flag as true, then opens the login screen from the hosting activity.
     */
    private fun goLoginPage(){
        MMKVUtils.instance().putBooleanValue(AppConfig.IS_GUIDE, true)
        LoginActivity.redirectTo(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no bundle was set; with a bundle but no key, guide_one is
        // used.
        layoutID = requireArguments().getInt(KEY_PAGER_LAYOUT, R.layout.guide_one)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutID, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvJump = view.findViewById(R.id.tv_jump_login)
        tvGo = view.findViewById(R.id.tv_go_login)
        tvJump?.setOnClickListener{
            goLoginPage()
        }
        tvGo?.setOnClickListener{
            goLoginPage()
        }
    }

}

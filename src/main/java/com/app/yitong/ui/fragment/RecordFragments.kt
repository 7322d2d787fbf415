package com.app.yitong.ui.fragment

import androidx.fragment.app.Fragment
import com.app.yitong.R

/** The recording's chat and audience tabs; nothing hands them data, so they show that they are empty. */
class RecordChatFragment : Fragment(R.layout.fragment_record_chat)

class RecordNumberFragment : Fragment(R.layout.fragment_record_number)

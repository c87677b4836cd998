/*
 * An empty ViewModel with no state or behaviour of its own.
 */
package com.obvetec.school.module.work_study.viewmodel

import androidx.lifecycle.ViewModel

class HomeworkRateViewModel : ViewModel()

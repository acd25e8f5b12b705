/*
 * Thrown when a lifecycle-aware layout's context is not a LifecycleOwner.
 */
package com.syvania.core.viewmodel

class LifecycleOwnerNotFoundException: Exception("LifecycleOwnerNotFoundException")

/*
 * Loads the following and follower lists for the current user and forwards each result or failure
 * to the view. Each request asks for page 1 with userFrom and subscribes through bind. With no
 * user, an empty id is sent.
 */
package cn.lanvavik.adatafintech.ui.mine.message.cardselector

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

import timber.log.Timber

class NewContactsPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

	/**
	 * Passed as the second argument of both list requests.
	 */
	var userFrom = "User"

	fun refreshFollowing() {
		val id = UserModel.user?.id ?: ""
		bind(UserModel.listfollowUser(id, userFrom, 1)).subscribe({
			view.refreshFollowing(it.list)
		}, {
			// Server errors and all other failures go to the view with different messages; the view
			// then ends the refresh.
			if (it is ApiException) {
				Timber.e(" -服务器返回--  ${it.code}   " + it.msg);
				view.onError("服务器错误", it)
			} else {
				Timber.e(it, "");
				view.onError("未知错误", it)
			}
		})
	}

	/**
	 * Uses the same error split as refreshFollowing. Only the success callback differs.
	 */
	fun refreshFollowMe() {
		val id = UserModel.user?.id ?: ""
		bind(UserModel.listfans(id, userFrom, 1)).subscribe({
			view.refreshFollowMe(it.list)
		}, {
			if (it is ApiException) {
				Timber.e(" -服务器返回--  ${it.code}   " + it.msg);
				view.onError("服务器错误", it)
			} else {
				Timber.e(it, "");
				view.onError("未知错误", it)
			}
		})
	}

	/**
	 * Implemented by the fragment. onError receives failures from either request.
	 */
	interface ViewInterface : Presenter.BaseViewInterface {
		fun refreshFollowing(users: List<User>)
		fun refreshFollowMe(users: List<User>)

		fun onError(message: String, throwable: Throwable)
	}
}

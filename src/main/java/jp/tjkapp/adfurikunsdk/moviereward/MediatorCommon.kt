package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What the mediator shares with its workers. With mLoadMode 1 a worker requests its next ad as soon
 * as the current one closes.
 */
class MediatorCommon(@JvmField var mLoadMode: Int = 0)

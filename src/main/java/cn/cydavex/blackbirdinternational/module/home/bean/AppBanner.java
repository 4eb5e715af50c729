package cn.cydavex.blackbirdinternational.module.home.bean;

/**
 * A banner of the home page; HomePresenter only keeps a list of them.
 */
public class AppBanner {
}

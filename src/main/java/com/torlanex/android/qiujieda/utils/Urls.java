/*
 * Holds every HTTP endpoint the client calls as a public static final String, each built by
 * joining a few root addresses with path suffixes, so changing a root moves every endpoint derived
 * from it. Each value is a constant expression of string literals, so the compiler folds the joins
 * and copies the final strings into any class that reads them; callers must be recompiled after an
 * edit here. A field can only build on roots declared above it, because Java rejects a forward
 * reference by simple name in a static initializer. Callers add query parameters or request bodies
 * themselves.
 */
package com.torlanex.android.qiujieda.utils;

/**
 * ClassName: Urls
 * Function: 连接请求URL集合
 */
public class Urls {

    /**
     * Root of the app's own user service. Every api/... endpoint below that is not on the three
     * apiv4 hosts or the file-storage host hangs off this value, either directly or through a
     * sub-base.
     */
    public static final String app_server_url = "http://appapi.homework.example:8080/userservicev1/";
    /**
     * Equals app_server_url plus api/. Many later fields rebuild the same prefix by writing
     * app_server_url + "api/..." themselves, so both spellings give identical strings, and a
     * change to the api segment must be made in each place.
     */
    public static final String app_server_base_url = app_server_url + "api/";

    /**
     * 根地址
     */
    public static final String base_url_js = "http://www.homework.example/apiv4/";
    /**
     * The _js, _hs and _ps suffixes choose one of three parallel hosts that share the same apiv4
     * path layout. The constants below repeat an endpoint once per suffix, and only the root
     * differs between them.
     */
    public static final String base_url_hs = "http://gz.homework.example/apiv4/";
    /**
     * Only exercise basic info and the exer search and rank endpoints have a _ps variant; the
     * paper and exercise endpoints exist just for _js and _hs.
     */
    public static final String base_url_ps = "http://xx.homework.example/apiv4/";



    //分享地址
    public static final String share_exercise_js_url = "http://www.homework.example/exercise/";
    /**
     * Parallels the _js share address above on the other host; no _ps share address is declared.
     */
    public static final String share_exercise_hs_url = "http://gz.homework.example/exercise/";

    /**
     * 自动升级的更新网址
     */
    public static final String latest_app_version_info_url = "http://app-files.storage.example/android_update/update.json";

    /**
     * Lives on the same file-storage host as the version info above and not under any API root, so
     * moving the API roots changes neither of them.
     */
    public static final String patch_info_url = "http://app-files.storage.example/android_patch/app/patch_info.json";

    /**
     * 获取基础题型信息
     */
    public static final String exercise_basic_info_js = base_url_js + "exercisebasicinfo.json";
    /**
     * Each pair or triple differs only in its root, so a caller picks the variant by which host it
     * needs while the path stays the same.
     */
    public static final String exercise_basic_info_hs = base_url_hs + "exercisebasicinfo.json";
    public static final String exercise_basic_info_ps = base_url_ps + "exercisebasicinfo.json";

    /**
     * The exercise and paper endpoints end in .json with no trailing ?, so a caller adding GET
     * parameters must supply the separator itself.
     */
    public static final String exercise_js_url = base_url_js + "exercise.json";
    public static final String exercise_hs_url = base_url_hs + "exercise.json";

    public static final String paper_js_url = base_url_js + "paper.json";
    public static final String paper_hs_url = base_url_hs + "paper.json";

    /**
     * The paper/ sub-paths (top, latest, general, contest, school, search) sit under the same
     * apiv4 root as paper.json, one per listing kind.
     */
    public static final String paper_top_url_js = base_url_js + "paper/top.json";
    public static final String paper_top_url_hs = base_url_hs + "paper/top.json";

    public static final String paper_latest_url_js = base_url_js + "paper/latest.json";
    public static final String paper_latest_url_hs = base_url_hs + "paper/latest.json";

    public static final String paper_general_url_js = base_url_js + "paper/general.json";
    public static final String paper_general_url_hs = base_url_hs + "paper/general.json";

    public static final String paper_contest_url_js = base_url_js + "paper/contest.json";
    public static final String paper_contest_url_hs = base_url_hs + "paper/contest.json";

    public static final String paper_school_url_js = base_url_js + "paper/school.json";
    public static final String paper_school_url_hs = base_url_hs + "paper/school.json";

    public static final String paper_search_url_js = base_url_js + "paper/search.json";
    public static final String paper_search_url_hs = base_url_hs + "paper/search.json";

    //手写识别接口
    public static final String handwriting_url = "http://www.homework.example/apiv3/handwriting";
    //搜索题目的接口
    public static final String search_question_js_url = base_url_js + "exer/search.json";
    /**
     * exer/search.json is separate from paper/search.json above: it uses the same root but a
     * different sub-directory.
     */
    public static final String search_question_hs_url = base_url_hs + "exer/search.json";
    public static final String search_question_ps_url = base_url_ps + "exer/search.json";

    /**
     * Rank lists reuse the exer/ directory with top.json, mirroring paper/top.json for papers.
     */
    public static final String search_rank_js_url = base_url_js + "exer/top.json";
    public static final String search_rank_hs_url = base_url_hs + "exer/top.json";
    public static final String search_rank_ps_url = base_url_ps + "exer/top.json";

    /**
     * 日报接口
     */
    public static final String daily_base_url = app_server_url + "api/dailyv1/";
    /**
     * daily_base_url is app_server_url followed by api/dailyv1/, so this constant ends in
     * api/dailyv1/articles.json; every daily endpoint shares that version segment.
     */
    public static final String daily_articles_url = daily_base_url + "articles.json";
    public static final String daily_top_url = daily_base_url + "top.json";
    public static final String daily_ads_url = daily_base_url + "advertisement.json";
    public static final String daily_details_url = daily_base_url + "details.json";
    public static final String daily_article_url = daily_base_url + "article.json";
    public static final String daily_likearticle_url = daily_base_url + "likeit.json";
    public static final String daily_latesttime_url = daily_base_url + "latesttime.json";
    public static final String daily_recommend_url = daily_base_url + "recommend.json";
    public static final String daily_share_url = daily_base_url + "share.json";
    /**
     * The constant names say favorite while the path says favourite. The server only sees the path
     * string, so keep that spelling when editing.
     */
    public static final String daily_setfavorite_url = daily_base_url + "setfavourite.json";
    public static final String daily_listfavorite_url = daily_base_url + "listfavourite.json";




    /**
     * 我的提问接口
     */

    public static final String myquestion_base_url = app_server_url + "api/problemv1/";
    public static final String myquestion_listbycustomer_url = myquestion_base_url + "listbycustomer.json";
    public static final String myquestion_customerviewdetails_url = myquestion_base_url + "customerviewdetailswithprobleminfo.json";
    public static final String myquestion_customerviewdetails_url2 = myquestion_base_url + "customerviewdetailswithprobleminfo2.json";
    /**
     * Built from app_server_url rather than myquestion_base_url because its path is api/problem/
     * and not api/problemv1/. It also drops the .json suffix used by the two detail variants
     * above.
     */
    public static final String myquestion_customerviewdetails_url3 = app_server_url + "api/problem/getProblemSummary";
    public static final String myquestion_delete_url = myquestion_base_url + "delete.json";
    public static final String myquestion_vote_url = myquestion_base_url + "vote.json";
    public static final String myquestion_setcomment_url = myquestion_base_url + "setcomment.json";
    public static final String myquestion_sethurryup_url = myquestion_base_url + "hurryup.json";
    /**
     * Ends in ? so a caller can append key=value pairs directly. The hurryup.json constant above
     * carries no such separator.
     */
    public static final String myquestion_sethurryup_new_url = app_server_url + "api/problem/hurryup?";

    public static final String myquestion_askagain_url = myquestion_base_url + "askagain.json";
    //出题接口
    public static final String myquestion_create_url = myquestion_base_url + "create.json";

    /**
     * 用户的相关操作接口
     */
    public static final String user_base_url = app_server_url + "api/customer/";
    /**
     * In this block, constants ending with ? expect a query string appended, while those ending in
     * .json or a bare name carry no separator.
     */
    public static final String user_get_register_code_url = user_base_url + "regeneratetoken.json";//从服务器请求注册码
    public static final String user_check_registe_url = user_base_url + "checkregistered.json";//检测用户注册的状态
    public static final String user_chou_jiang = user_base_url + "signIn?";
    public static final String user_get_packageinfo_url = user_base_url + "getDeploymentInfo?";
    public static final String user_update_device = user_base_url + "updatedevice.json";
    public static final String user_login_url = user_base_url + "login.json";
    public static final String user_logout_url = user_base_url + "logout.json";
    public static final String user_invite_url = user_base_url + "invite.json";
    public static final String user_beinvited = user_base_url + "beinvited.json";
    public static final String user_update_info_url = user_base_url + "update.json";
    public static final String user_get_admin_details = user_base_url + "getAdminDetails.json";
    public static final String user_change_password_url = user_base_url + "changepassword.json";
    public static final String user_update_password_url = user_base_url + "updatepassword.json";
    public static final String user_upload_avatar_url = user_base_url + "uploadpicture.json";
    public static final String user_get_coin_history = user_base_url + "getCoinHistory?";
    public static final String user_get_customer_info = user_base_url + "getCustomerInfo?";
    /**
     * Built from app_server_url because user_get_order_base_url and purchase_base_url are declared
     * further down, and a static field may not read a later one by simple name. These strings
     * still equal the order base plus getOrders? and the purchase base plus the get... names.
     */
    public static final String user_get_orders_url = app_server_url + "api/order/getOrders?";
    public static final String purchase_get_payment_details_url = app_server_url + "api/purchase/getPaymentDetail?";
    public static final String purchase_get_purchases_details_url = app_server_url + "api/purchase/getPurchaseDetail?";
    public static final String purchase_get_purchases_url = app_server_url + "api/purchase/getPurchases?";
    public static final String user_get_school_by_cityid = user_base_url + "listSchool.json";
    public static final String user_get_getcoin = user_base_url + "coin.json";
    public static final String user_get_invitecode = user_base_url + "invitecode.json";
    public static final String user_get_inviteinfo = user_base_url + "inviteinfo.json";
    public static final String user_get_getinvitereward = user_base_url + "getinvitereward.json";
    /**
     * Has neither .json nor ?, so callers use the bare path as it stands.
     */
    public static final String user_validate = user_base_url + "validate";

    /**
     * 点赞应用
     */
    public static final String user_likeqjd_url = user_base_url + "likeapp.json";
    /**
     * The nested path userbehavior/create.json stays under the customer base, so moving
     * user_base_url also moves this upload target.
     */
    public static final String upload_user_behavior_collection_url = user_base_url + "userbehavior/create.json";
    public static final String user_update_client_version = user_base_url + "updateClientVersion.json";
    /**
     *订单接口
     */
    public static final String user_get_order_base_url = app_server_url + "api/order/";

    /**
     * 购买（支付接口）
     */
    public static final String purchase_base_url = app_server_url + "api/purchase/";
    /**
     * All four purchase actions end in ?, so each payment step takes its inputs as an appended
     * query string.
     */
    public static final String purchase_do_payment_url = purchase_base_url + "doPayment?";
    public static final String purchase_create_charge_order_url = purchase_base_url + "createRechargeOrder?";
    public static final String purchase_create_service_order_url = purchase_base_url + "createServiceOrder?";
    public static final String purchase_finish_payment_url = purchase_base_url + "finishPayment?";


    /**
     * 题目错误反馈
     */
    public static final String search_question_bug_report = myquestion_base_url + "reporterror.json";

    /**
     * 启动壁纸地址
     */
    public static final String get_launch_wallpaper_url = app_server_url + "api/customer/startupCover";

    /**
     * 系统消息
     */
    public static final String system_message_url = app_server_url + "api/message/";
    /**
     * system_message_url already ends in a slash, so these file names are appended with no extra
     * separator.
     */
    public static final String system_message_latest_url = system_message_url + "latest.json";
    public static final String system_message_list_url = system_message_url + "list.json";

    /**
     * 获取年级及科目
     */
    public static final String get_grades_subjects_url = myquestion_base_url + "gradessubjects.json";

    /**
     * 获取热门题目
     */
    public static final String get_hot_exercises_url = app_server_url + "api/problemv1/hotexercises.json";

    /**
     * 练习本版块
     */
    public static final String exercisebook_base_url = app_server_url + "api/exercisebook/";
    /**
     * Every exercise book endpoint shares exercisebook_base_url, so editing that one base repoints
     * the whole book feature.
     */
    public static final String exercisebook_exercisebooks_url = exercisebook_base_url + "exercisebooks.json";//用户所有的练习本
    public static final String exercisebook_listexercisesbybookid_url = exercisebook_base_url + "listexercisesbybookid.json";//基于用户的练习本id查询所有的题目
    public static final String exercisebook_deleteexercisebooks_url = exercisebook_base_url + "deleteexercisebooks.json";//删除练习本
    public static final String exercisebook_deleteexercisefrombook_url = exercisebook_base_url + "deleteexercisefrombook.json";//从指定练习本删除题目
    //创建练习本
    public static final String exercisebook_createexercisebook_url = exercisebook_base_url + "createexercisebook.json";

    /**
     * The two listexercisebooks... constants differ by lookup key: as their comments say, this one
     * looks up by exercise id and the next by exercise.
     */
    public static final String exercisebook_listexercisebooksbyexerid_url = exercisebook_base_url + "listexercisebooksbyexerid.json";//根据题目id获取练习本
    public static final String exercisebook_listexercisebooksbyexercise_url = exercisebook_base_url + "listexercisebooksbyexercise.json";//根据题目获取练习本
    public static final String exercisebook_addexercisetobook_url = exercisebook_base_url + "addexercisetobook.json";
    public static final String exercisebook_moveexercisebetweenbooks_url = exercisebook_base_url + "moveexercisebetweenbooks.json";
    public static final String exercisebook_editexercisebook_url = exercisebook_base_url + "editexercisebook.json";
    //获取后台练习本的封面图片
    public static final String exercisebook_defaultcovers_url = exercisebook_base_url + "defaultcovers.json";
    /**
     * 公式接口（LaTeX公式图片）
     */
    public static final String gongshi_base_url = "http://img.homework.example/cgi-bin/tex.cgi?\\dpi{320}";

    /**
     * 经典文言文
     */
    public static final String classic_chinese_top = app_server_url + "api/classicalChinese/hotClassicalChinese.json";
    /**
     * Both classical Chinese endpoints, and both grammar endpoints below, spell out the full api
     * path from app_server_url with no shared sub-base.
     */
    public static final String classic_chinese_search = app_server_url + "api/classicalChinese/getClassicalChinese.json";

    /**
     * 常用英文语法
     */
    public static final String english_get_grammars = app_server_url + "api/engrammar/getGrammars.json";
    /**
     * Shares the api/engrammar/ prefix with getGrammars, so renaming that segment means changing
     * both lines.
     */
    public static final String english_get_grammar_by_tag = app_server_url + "api/engrammar/getGrammarByTags.json";




}

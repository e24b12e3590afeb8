/*
 * Client for a JSON endpoint at one base URL. Each request method builds a parameter map with a
 * private URL_* helper, passes it with a CacheMode to a GetterAsync, and starts that task with
 * URL. When the getter's OnFinish delivers the raw response text, most methods start a matching
 * Parser* task that hands the typed result to the caller's GetterInterface, while OnStrat,
 * OnRecive and OnError pass straight through. The "joapp" parameter, the name of a JSON enum
 * constant, selects the action, and most maps also carry USERNAME, PASSWORD and API_KEY as they
 * are at call time. The constructor sets the static cache paths, which every instance shares, and
 * getPostDataString turns a map into the encoded query that ClearCashPost hashes to name a cached
 * file.
 */
package bejo.jsonapi;

import android.support.v4.os.AsyncTaskCompat;

import bejo.jsonapi.Getter.GetterAsync;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Getter.ParserAuthors;
import bejo.jsonapi.Getter.ParserCategorys;
import bejo.jsonapi.Getter.ParserDates;
import bejo.jsonapi.Getter.ParserFilters;
import bejo.jsonapi.Getter.ParserPost;
import bejo.jsonapi.Getter.ParserPosts;
import bejo.jsonapi.Getter.ParserRes;
import bejo.jsonapi.Getter.ParserShippings;
import bejo.jsonapi.Getter.ParserUserOrderShipping;
import bejo.jsonapi.Res.ResAttribute;
import bejo.jsonapi.Res.ResAuthors;
import bejo.jsonapi.Res.ResCategorys;
import bejo.jsonapi.Res.ResDates;
import bejo.jsonapi.Res.ResPost;
import bejo.jsonapi.Res.ResPosts;
import bejo.jsonapi.Res.ResResponse;
import bejo.jsonapi.Res.ResShippings;
import bejo.jsonapi.Res.ResUserOrderShipping;
import bejo.jsonapi.Res.Response;
import bejo.woo.Res.OrderModels.LineItem;

import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields below are read each time a parameter map is built, so a changed field affects every
 * request started afterwards but not a request already running, whose map was built before its
 * task began.
 */
public class JsonAPI {

    public static String ErrorLoadData = "Error Load Data";

    /**
     * Static, so the directory given to the most recently constructed JsonAPI applies to every
     * instance; ImagesCachePath and DatasCachePath are derived from it in CashRefresh.
     */
    public static String CachePath = null;
    public static String ImagesCachePath = null;
    public static String DatasCachePath = null;
    public static boolean UsingWoocommerce=false;

    /**
     * Request selectors: each constant's name, obtained through toString(), is sent as the "joapp"
     * parameter, so renaming a constant changes the action the server is asked for.
     */
    enum JSON {
        get_posts,
        get_post,
        get_page,
        get_date_posts,
        get_category_index,
        get_category_posts,
        get_page_index,
        get_author_index,
        get_author_posts,
        get_search_results,
        get_date_index,
        get_user,
        register_user,
        get_register_link,
        get_shipping_methods,
        get_woo_categories,
        get_woo_filters,
        submit_comment,
        get_comment,
        get_about,
        set_user_nickname,
        get_user_shipping
    }

    /**
     * Base endpoint every GetterAsync is executed with; the parameters travel separately in the
     * map, and ClearCashPost joins the two with "?".
     */
    String URL = "";
    /**
     * Sent as "count" by the list requests, converted with "" + PageCount, so 10 becomes "10"; it
     * goes out together with the page number each list method receives.
     */
    public int PageCount = 1;
    /**
     * Sent as "post_type" by the posts, search, author, date and category list requests; the pages
     * index always sends "page" and single-post requests always send "any", whatever this field
     * holds.
     */
    public String PageType = "any";
    /**
     * Passed unchanged as "date_format" on every request map that includes a date format key.
     */
    public String DateFormat = "Y/m/d";
    /**
     * Comma-separated field list sent as "include" by the list requests; single-post and about
     * requests send IncludePost and ExcludePost instead.
     */
    public String IncludePosts = "id,title,author,date,comment_count,thumbnail,type,excerpt,attachments,url";
    public String ExcludePost = "comments";
    public String IncludePost = "";
    /**
     * Sent as "API_KEY" in every parameter map, including the register-link request, which carries
     * no user or pass.
     */
    public String API_KEY = "";

    /**
     * Chooses how both the download task and the parser task are started: true runs them through
     * AsyncTaskCompat.executeParallel on the thread pool, false calls execute(), which on current
     * Android runs tasks one after another on the serial executor.
     */
    public boolean PARALLEL_ASYNC = true;
    /**
     * Sent as "order" by the list requests only.
     */
    public String Order = "desc";
    /**
     * Copied into most parameter maps at the moment a request is built; GetUserLogin,
     * GetUserRegister and GetUserOrderShipping take their own credentials and do not write them
     * back into these fields.
     */
    public String USERNAME = "";
    public String PASSWORD = "";
    public Author USER = null;

    /**
     * Stores the endpoint, overwrites the shared static CachePath and creates the Images and Datas
     * subdirectories at once, so both cache paths are set before the first request is built.
     */
    public JsonAPI(String URL, String cachePath) {
        this.URL = URL;
        CachePath = cachePath;
        CashRefresh();
    }

    /**
     * Derives the two cache directories under CachePath, e.g. "/cache" gives "/cache/Images" and
     * "/cache/Datas", and calls mkdirs only when nothing exists at that path. Each step has its
     * own try, so a failure on the first still lets the second run. A null CachePath is
     * concatenated as text, giving "null/Images".
     */
    private void CashRefresh() {

        try {
            ImagesCachePath = CachePath + File.separator + "Images";
            File appDir = new File(ImagesCachePath);
            if (!appDir.exists() && !appDir.isDirectory() ) {
                appDir.mkdirs();
            }
        }catch (Exception err){
            err.printStackTrace();
        }

        try {
            DatasCachePath = CachePath + File.separator + "Datas";
            File appDir = new File(DatasCachePath);
            if (!appDir.exists() && !appDir.isDirectory()) {
                appDir.mkdirs();
            }
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    /**
     * Two-stage pipeline that most request methods repeat: the GetterAsync downloads using the
     * chosen cache mode, and only its OnFinish starts a ParserPosts task on the raw text, which
     * then reports to getterInterface. The map is built before the task starts, so it captures the
     * field values of this moment.
     */
    public void GetPosts(int PageIndex, CacheMode chashMode, final GetterInterface<ResPosts> getterInterface) {

        final HashMap<String, String> p = URL_GET_POSTS(PageIndex);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            // Parsing is handed to a second task, so the caller's typed OnFinish comes only after
            // that parser has run on the downloaded text.
            @Override
            public void OnFinish(String data) {
                ParserPosts parser = new ParserPosts(getterInterface);
                // PARALLEL_ASYNC is read again here when the download finishes, so changing it
                // while a request runs affects only how the parser is started.
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            // Download failures skip parsing and go straight to the caller with the raw data and
            // the ApiError.
            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, chashMode, p);
        // Executed with URL as its only argument; the query parameters were already given to the
        // GetterAsync constructor through p.
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }

    }

    /**
     * Same pipeline as GetPosts with a get_search_results map; Search is stored unchanged as
     * "search" next to the usual list parameters.
     */
    public void GetSearchResults(int PageIndex, String Search, CacheMode mode, final GetterInterface<ResPosts> getterInterface) {
        final HashMap<String, String> p = URL_GET_SEARCH_RESULTS(PageIndex, Search);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserPosts parser = new ParserPosts(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Same ParserPosts path as GetPosts; AuthorID is sent as "id" with the get_author_posts
     * action.
     */
    public void GetAuthorPosts(int PageIndex, int AuthorID, CacheMode mode, final GetterInterface<ResPosts> getterInterface) {
        final HashMap<String, String> p = URL_GET_AUTHOR_POSTS(PageIndex, AuthorID);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserPosts parser = new ParserPosts(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }

    }


    /**
     * Lists pages by reusing the get_posts action with post_type forced to "page", so PageType is
     * ignored here; the reply is parsed as ResPosts like any post list.
     */
    public void GetPagesIndex(int page, CacheMode mode, final GetterInterface<ResPosts> getterInterface) {
        final HashMap<String, String> p = URL_GET_PAGES_INDEX(page);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserPosts parser = new ParserPosts(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Category index: the map holds only credentials, API_KEY and the action, and the reply goes
     * through ParserCategorys into ResCategorys.
     */
    public void GetCategorys(CacheMode chashMode, final GetterInterface<ResCategorys> getterInterface) {

        final HashMap<String, String> p = URL_GET_CATEGORY_INDEX();
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserCategorys parser = new ParserCategorys(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {

                    parser.execute(data);
                }
            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, chashMode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }

    }

    /**
     * Same as GetCategorys except that the action is get_woo_categories; both share
     * ParserCategorys and ResCategorys.
     */
    public void GetWooCategorys(CacheMode chashMode, final GetterInterface<ResCategorys> getterInterface) {

        final HashMap<String, String> p = URL_GET_CATEGORY_WOO();
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserCategorys parser = new ParserCategorys(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, chashMode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }

    }

    /**
     * date is sent unchanged as "date" alongside the usual list parameters, and the reply is
     * parsed as a post list.
     */
    public void GetDatePosts(int PageIndex, String date, CacheMode mode, final GetterInterface<ResPosts> getterInterface) {
        final HashMap<String, String> p = URL_GET_DATE_POSTS(PageIndex, date);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserPosts parser = new ParserPosts(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * page and id map to "page" and "id" with the get_category_posts action; otherwise the same
     * list parameters as GetPosts.
     */
    public void GetCategoryPosts(int page, int id, CacheMode mode, final GetterInterface<ResPosts> getterInterface) {
        final HashMap<String, String> p = URL_GET_CATEGORY_POSTS(page, id);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserPosts parser = new ParserPosts(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Author list parsed by ParserAuthors into ResAuthors, using the caller's cache mode.
     */
    public void GetAuthorIndex(CacheMode mode, final GetterInterface<ResAuthors> getterInterface) {
        final HashMap<String, String> p = URL_GET_AUTHOR_INDEX();
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserAuthors parser = new ParserAuthors(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }
            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Login always uses OFF_CACHE. The USERNAME and PASSWORD parameters shadow the fields of the
     * same name, so these credentials go out only in this request and the fields keep their
     * values; later requests send the fields, which the caller has to assign itself.
     */
    public void GetUserLogin(String USERNAME, String PASSWORD, final GetterInterface<ResAuthors> getterInterface) {
        final HashMap<String, String> p = URL_GET_USER_LOGIN(USERNAME, PASSWORD);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserAuthors parser = new ParserAuthors(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }
            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }

    }

    /**
     * Sends the given credentials plus the line items, Base64-encoded in "orders", with OFF_CACHE,
     * and parses the reply with ParserUserOrderShipping.
     */
    public void GetUserOrderShipping(String USERNAME, String PASSWORD, List<LineItem> lineitems, final GetterInterface<ResUserOrderShipping> getterInterface) {
        final HashMap<String, String> p = URL_GET_USER_ORDER_SHIPPING(USERNAME, PASSWORD, lineitems);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserUserOrderShipping parser = new ParserUserOrderShipping(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }
            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }

    }

    /**
     * Registration also uses OFF_CACHE and ParserAuthors, so its reply reaches the caller as
     * ResAuthors, the same type a login returns.
     */
    public void GetUserRegister(String USERNAME, String PASSWORD, String MAIL, final GetterInterface<ResAuthors> getterInterface) {
        final HashMap<String, String> p = URL_GET_USER_REGISTER(USERNAME, PASSWORD, MAIL);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserAuthors parser = new ParserAuthors(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }
            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Unlike the other methods, this one parses on the spot inside OnFinish without a parser task:
     * the reply must be a JSON object whose details, after Response.init, contain the text "http",
     * and that whole string is passed on as the link.
     */
    public void GetRegisterLink(final GetterInterface<String> getterInterface) {
        final HashMap<String, String> p = URL_GET_REGISTER_LINK();
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                try {
                    Response res = new Response();
                    JSONObject jo = new JSONObject(data);
                    res.init(jo);
                    // A details value without "http", e.g. a plain message, is reported as
                    // ERROR_PARSING_DATA with the raw data attached.
                    if (res.details.contains("http")) {
                        getterInterface.OnFinish(res.details);
                    } else {
                        getterInterface.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "Error Parsing Data..."));
                    }
                } catch (Exception e) {
                    getterInterface.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "Error Parsing Data..."));
                }
            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Date archive index parsed by ParserDates into ResDates.
     */
    public void GetDateIndex(CacheMode mode, final GetterInterface<ResDates> getterInterface) {
        final HashMap<String, String> p = URL_GET_DATE_INDEX();
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserDates parser = new ParserDates(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }
            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Returns the started GetterAsync so the caller keeps a handle on the request. An id of -1 is
     * routed to GetAbout instead of a get_post request, and the handle returned is then the about
     * task.
     */
    public GetterAsync GetPost(int id, CacheMode chashMode, final GetterInterface<ResPost> getterInterface) {
        GetterAsync getter = null;

        if (id == -1) {
            getter = GetAbout(chashMode, getterInterface);
        } else {
            // Single-post requests send IncludePost and ExcludePost ("comments" by default) and
            // fix post_type to "any" instead of using the list settings.
            final HashMap<String, String> p = URL_GET_POST(id);
            getter = new GetterAsync(new GetterInterface<String>() {
                @Override
                public void OnStrat() {
                    getterInterface.OnStrat();
                }

                @Override
                public void OnRecive(int Line) {
                    getterInterface.OnRecive(Line);
                }

                @Override
                public void OnFinish(String data) {
                    ParserPost parser = new ParserPost(getterInterface);
                    if (PARALLEL_ASYNC) {
                        AsyncTaskCompat.executeParallel(parser, data);
                    } else {
                        parser.execute(data);
                    }

                }

                @Override
                public void OnError(String data, ApiError err) {
                    getterInterface.OnError(data, err);
                }
            }, chashMode, p);
            // The task is already running when it is returned; the caller does not start it.
            if (PARALLEL_ASYNC) {
                AsyncTaskCompat.executeParallel(getter, URL);
            } else {
                getter.execute(URL);
            }
        }
        return getter;
    }

    /**
     * Fetches the about content with the get_about action and parses it with ParserPost, so
     * callers receive it as a ResPost like an ordinary post.
     */
    public GetterAsync GetAbout(CacheMode chashMode, final GetterInterface<ResPost> getterInterface) {

        final HashMap<String, String> p = URL_GET_ABOUT();
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserPost parser = new ParserPost(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, chashMode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
        return getter;
    }

    /**
     * The request is get_comment keyed by "post_id", built by URL_GET_COMMENTS, and the reply goes
     * through ParserPost into ResPost.
     */
    public void GetCommentsPost(int id, CacheMode mode, final GetterInterface<ResPost> getterInterface) {
        final HashMap<String, String> p = URL_GET_COMMENTS(id);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserPost parser = new ParserPost(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, mode, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Shipping methods always use OFF_CACHE and are parsed by ParserShippings into ResShippings.
     */
    public void GetShippings(final GetterInterface<ResShippings> getterInterface){
        final HashMap<String, String> p = URL_GET_SHIPPINGS();
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserShippings parser = new ParserShippings(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * ID_CAT is sent as "id" with the get_woo_filters action, using OFF_CACHE; ParserFilters turns
     * the reply into ResAttribute.
     */
    public void GetFilters(int ID_CAT, final GetterInterface<ResAttribute> getterInterface){
        final HashMap<String, String> p = URL_GET_FILTERS(ID_CAT);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserFilters parser = new ParserFilters(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Submitting a comment always uses OFF_CACHE; ParserRes turns the reply into a ResResponse.
     */
    public void SubmitComment(int POST_ID , float RATE , String CONTENT, final GetterInterface<ResResponse> getterInterface){
        final HashMap<String, String> p = URL_SUBMIT_COMMENT(POST_ID, RATE, CONTENT);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserRes parser = new ParserRes(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    /**
     * Sends the new nickname with the credentials from the USERNAME and PASSWORD fields, using
     * OFF_CACHE, and parses the reply as ResAuthors.
     */
    public void SetUserNickname(String NICKNAME,  final GetterInterface<ResAuthors> getterInterface){
        final HashMap<String, String> p = URL_SET_USER_NICKNAME(NICKNAME);
        GetterAsync getter = new GetterAsync(new GetterInterface<String>() {
            @Override
            public void OnStrat() {
                getterInterface.OnStrat();
            }

            @Override
            public void OnRecive(int Line) {
                getterInterface.OnRecive(Line);
            }

            @Override
            public void OnFinish(String data) {
                ParserAuthors parser = new ParserAuthors(getterInterface);
                if (PARALLEL_ASYNC) {
                    AsyncTaskCompat.executeParallel(parser, data);
                } else {
                    parser.execute(data);
                }

            }

            @Override
            public void OnError(String data, ApiError err) {
                getterInterface.OnError(data, err);
            }
        }, CacheMode.OFF_CACHE, p);
        if (PARALLEL_ASYNC) {
            AsyncTaskCompat.executeParallel(getter, URL);
        } else {
            getter.execute(URL);
        }
    }

    //key==========================================================================================
    private HashMap<String, String> URL_GET_POSTS(int page) {
        // Common shape of the list maps: credentials and API_KEY, the action in "joapp", then
        // paging and formatting fields, each number turned to text with "" + value, e.g. page 2
        // becomes "2". HashMap keeps no insertion order, so the order of the put calls has no
        // effect on any query built from the map.
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_posts.toString());
        p.put("count", "" + PageCount);
        p.put("page", "" + page);
        p.put("post_type", PageType);
        p.put("date_format", DateFormat);
        p.put("include", IncludePosts);
        p.put("order", Order);
        return p;
    }

    /**
     * Adds "search" to the usual list parameters; the text is stored exactly as passed in.
     */
    private HashMap<String, String> URL_GET_SEARCH_RESULTS(int page, String Search) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_search_results.toString());
        p.put("search", Search);
        p.put("count", "" + PageCount);
        p.put("page", "" + page);
        p.put("post_type", PageType);
        p.put("date_format", DateFormat);
        p.put("include", IncludePosts);
        p.put("order", Order);
        return p;
    }

    private HashMap<String, String> URL_GET_AUTHOR_POSTS(int page, int AuthorID) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_author_posts.toString());
        p.put("id", "" + AuthorID);
        p.put("count", "" + PageCount);
        p.put("page", "" + page);
        p.put("post_type", PageType);
        p.put("date_format", DateFormat);
        p.put("include", IncludePosts);
        p.put("order", Order);
        return p;
    }

    /**
     * Same keys as URL_GET_POSTS, but post_type is the literal "page".
     */
    private HashMap<String, String> URL_GET_PAGES_INDEX(int page) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_posts.toString());
        p.put("page", "" + page);
        p.put("count", "" + PageCount);
        p.put("post_type", "page");
        p.put("date_format", DateFormat);
        p.put("include", IncludePosts);
        p.put("order", Order);
        return p;
    }

    private HashMap<String, String> URL_GET_DATE_POSTS(int page, String date) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_date_posts.toString());
        p.put("page", "" + page);
        p.put("count", "" + PageCount);
        p.put("post_type", PageType);
        p.put("date_format", DateFormat);
        p.put("include", IncludePosts);
        p.put("order", Order);
        p.put("date", date);
        return p;
    }

    /**
     * post_type is the literal "any", and include/exclude come from the single-post fields.
     * ClearCashPost rebuilds this same map to compute a cache file name, so any key or value
     * changed here also changes that name.
     */
    private HashMap<String, String> URL_GET_POST(int id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_post.toString());
        p.put("id", "" + id);
        p.put("post_type", "any");
        p.put("date_format", DateFormat);
        p.put("include", IncludePost);
        p.put("exclude", ExcludePost);
        return p;
    }

    /**
     * No id: the about request is identified by the get_about action alone, with the single-post
     * include and exclude fields.
     */
    private HashMap<String, String> URL_GET_ABOUT() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_about.toString());
        p.put("date_format", DateFormat);
        p.put("include", IncludePost);
        p.put("exclude", ExcludePost);
        return p;
    }

    /**
     * Builds a get_post request for id whose include list is just "comments", with no exclude key.
     */
    private HashMap<String, String> URL_GET_COMMENTS_POST(int id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_post.toString());
        p.put("id", "" + id);
        p.put("post_type", "any");
        p.put("date_format", DateFormat);
        p.put("include", "comments");
        return p;
    }

    /**
     * get_comment request keyed by "post_id", with date_format but no paging or include fields;
     * GetCommentsPost uses it.
     */
    private HashMap<String, String> URL_GET_COMMENTS(int post_id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_comment.toString());
        p.put("post_id", "" + post_id);
        p.put("date_format", DateFormat);
        return p;
    }

    /**
     * Index requests carry only credentials, API_KEY and the action.
     */
    private HashMap<String, String> URL_GET_CATEGORY_INDEX() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_category_index.toString());
        return p;
    }

    private HashMap<String, String> URL_GET_CATEGORY_WOO() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_woo_categories.toString());
        return p;
    }

    private HashMap<String, String> URL_GET_SHIPPINGS() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_shipping_methods.toString());
        return p;
    }

    /**
     * CAT_ID becomes the text "id", e.g. 15 gives "15".
     */
    private HashMap<String, String> URL_GET_FILTERS(int CAT_ID) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("id", ""+CAT_ID);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_woo_filters.toString());
        return p;
    }
    /**
     * RATE is turned into text in Float's string form, so 4 becomes "4.0" and 3.5f becomes "3.5";
     * CONTENT is stored as is.
     */
    private HashMap<String, String> URL_SUBMIT_COMMENT(int POST_ID , float RATE , String CONTENT) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("post_id", ""+POST_ID);
        p.put("rating", ""+RATE);
        p.put("comment_content", CONTENT);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.submit_comment.toString());
        return p;
    }

    /**
     * Only the nickname is added to the credentials, API_KEY and action.
     */
    private HashMap<String, String> URL_SET_USER_NICKNAME(String NICKNAME) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("nickname", NICKNAME);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.set_user_nickname.toString());
        return p;
    }


    /**
     * The category id goes into "id" together with the usual list parameters.
     */
    private HashMap<String, String> URL_GET_CATEGORY_POSTS(int page, int id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_category_posts.toString());
        p.put("count", "" + PageCount);
        p.put("page", "" + page);
        p.put("post_type", PageType);
        p.put("date_format", DateFormat);
        p.put("include", IncludePosts);
        p.put("id", "" + id);
        p.put("order", Order);
        return p;
    }

    private HashMap<String, String> URL_GET_AUTHOR_INDEX() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_author_index.toString());
        return p;
    }

    /**
     * Uses the credentials passed in, not the fields, because the parameters shadow them.
     */
    private HashMap<String, String> URL_GET_USER_LOGIN(String USERNAME, String PASSWORD) {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", API_KEY);
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("joapp", JSON.get_user.toString());
        return p;
    }

    /**
     * Serializes lineItems to JSON with Gson, takes its bytes in the platform default charset and
     * Base64-encodes them into "orders"; e.g. an empty list gives "[]" and then "W10=". Base64
     * text can hold '+', '/' and '=', which getPostDataString would encode as %2B, %2F and %3D.
     */
    private HashMap<String, String> URL_GET_USER_ORDER_SHIPPING(String USERNAME, String PASSWORD, List<LineItem> lineItems) {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", API_KEY);
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("joapp", JSON.get_user_shipping.toString());
        p.put("orders", Base64.encodeBase64String(new Gson().toJson(lineItems).getBytes()));
        return p;
    }

    private HashMap<String, String> URL_GET_USER_REGISTER(String USERNAME, String PASSWORD, String MAIL) {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", API_KEY);
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("mail", MAIL);
        p.put("joapp", JSON.register_user.toString());
        return p;
    }


    /**
     * The only map with no user or pass: just API_KEY and the action.
     */
    private HashMap<String, String> URL_GET_REGISTER_LINK() {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_register_link.toString());
        return p;
    }

    /**
     * Date index request with credentials, API_KEY and the action only.
     */
    private HashMap<String, String> URL_GET_DATE_INDEX() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("API_KEY", API_KEY);
        p.put("joapp", JSON.get_date_index.toString());
        return p;
    }


    /**
     * Deletes the cached copy of post id: the file name is JConfig.md5 of URL, "?" and the query
     * string of URL_GET_POST(id), placed under DatasCachePath. That query includes USERNAME,
     * PASSWORD, DateFormat, IncludePost and ExcludePost, so changing any of them after a fetch
     * gives a different name, and a file stored under the earlier values is not found. Any
     * exception is caught and ignored, so this call never throws.
     */
    public void ClearCashPost(int id) {
        try {
            String URLMAIN = URL + "?" + getPostDataString(URL_GET_POST(id));
            String UrlCode = DatasCachePath + File.separator + JConfig.md5(URLMAIN);
            File cach = new File(UrlCode);
            if (cach.exists()) {
                cach.delete();
            }
        } catch (Exception err) {
        }

    }

    //tools=========================================================================================

    public static String getPostDataString(HashMap<String, String> POST) {
        // Joins the entries as key=value pairs, each side URL-encoded in UTF-8, so a space becomes
        // "+" and "&" becomes "%26". E.g. {page=2, search=a b} gives "page=2&search=a+b", or the
        // same pairs in the other order, since the order follows HashMap iteration. An empty map
        // gives "".
        StringBuilder result = new StringBuilder();
        // The flag puts "&" before every entry except the first, so the result has no leading or
        // trailing separator.
        boolean first = true;
        for (Map.Entry<String, String> entry : POST.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            // A null key or value makes URLEncoder throw NullPointerException, which this catch
            // does not handle; the UnsupportedEncodingException caught here cannot occur for
            // UTF-8, which every Java platform supports.
            try {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return result.toString();
    }
}

/*
 * Wraps WooCommerce REST calls in static methods. Each builds a map of query fields and filters,
 * starts a GetterAsyncWoo request and turns the JSON text of the response into model objects for a
 * caller's GetterInterface. startWooCommerce configures the shared WooCommerce instance with the
 * store URL, the consumer key and secret and HMAC-SHA1 signing, and it keeps the first non-zero
 * server timestamp. Each request method wraps the caller's callback in an anonymous
 * GetterInterface<String> that passes OnStrat, OnError and OnFinish to the caller and then calls
 * the superclass hook. Parsing failures become ApiError values of type ERROR_PARSING_DATA.
 * PAGE_SIZE and CAT_SIZE are shared static page limits, read when a request is built.
 */
package bejo.woo;

import android.util.Pair;

import bejo.a.Store;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JConfig;
import bejo.woo.Getter.GetterAsyncWoo;
import bejo.woo.Helpers.RequestMethod;
import bejo.woo.Helpers.SigningMethod;
import bejo.woo.Helpers.TimeStamp;
import bejo.woo.Res.CategoryModel.Category;
import bejo.woo.Res.CategoryModel.ResCategories;
import bejo.woo.Res.CustomerModels.Customer;
import bejo.woo.Res.DownloadModels.Download;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.Res.ProductModels.AttrebiuteTerms;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.Res.ProductModels.ResProduct;
import bejo.woo.Res.ProductModels.ResProducts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.Extensions;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WooApi {
    /**
     * Sent as filter[limit] by the category-page, attribute-term and search listings. It is a
     * mutable static, so a change affects every request built afterwards but not one already
     * built, because the value is copied into the map at build time.
     */
    public static int PAGE_SIZE = 22;
    /**
     * A smaller filter[limit] used only by getProductsCategoryMain. With the current defaults it
     * gives 10 products per page instead of 22.
     */
    public static int CAT_SIZE = 10;
    /**
     * Set true by startWooCommerce after the shared instance is initialized; nothing in this class
     * sets it back to false.
     */
    public static boolean IsStart = false;
    /**
     * Holds the first non-zero server timestamp given to startWooCommerce. Later calls leave it
     * unchanged, so starting again does not refresh it.
     */
    public static TimeStamp timeStamp = null;

    /**
     * Reads the store address from settings._4 and the consumer key and secret from settings._1
     * and settings._2. It builds a WCBuilder with the HTTPS flag from Extensions.IsSSL and
     * HMAC-SHA1 signing, and passes it to the shared WooCommerce instance. Each call creates a
     * fresh builder and passes it to that same instance.
     */
    public static final void startWooCommerce(Store.A settings, long timestamp) {
        boolean useSsl = Extensions.IsSSL();
        String url = settings._4;
        String consumerKey = settings._1;
        String consumerSecret = settings._2;
        WCBuilder builder = new WCBuilder();
        builder.setHttps(useSsl);
        builder.setUrl(url);
        builder.setSigning_method(SigningMethod.HMACSHA1);
        builder.setConsumerKey(consumerKey);
        builder.setConsumerSecret(consumerSecret);
        WooCommerce.getInstance().initialize(builder);
        // The flag is raised only after initialize returns. If initialize throws, IsStart keeps
        // its previous value.
        IsStart = true;
        // A timestamp of 0 counts as absent. With timeStamp null and timestamp 0, timeStamp stays
        // null, and a later call with a real value can still set it.
        if (timeStamp == null) {
            if (timestamp != 0)
                timeStamp = new TimeStamp(timestamp);
        }

    }

    //id,order_key,order_number
    public static void sendOrder(JSONObject posts, final GetterInterface<String> callback) {
        // Posts the order JSON and passes the raw response text to the caller without parsing it.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("fields", "id,order_key,order_number");

        // posts goes to Get together with the query map. The path "orders" has no {…} segment, and
        // the first map is null.
        new GetterAsyncWoo(null, params, RequestMethod.POST,
                "orders").Get(3, posts, new GetterInterface<String>() {
            @Override
            public void OnError(String Data, ApiError err) {
                // Errors reach the caller first and then the superclass hook. Every handler in
                // this class keeps this order.
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(String data) {
                // Nothing is parsed here, so the catch only sees exceptions thrown by the caller's
                // own OnFinish or by the superclass hook. These are reported as
                // ERROR_PARSING_DATA, and the caller can then receive OnError after its OnFinish
                // has already run.
                try {
                    callback.OnFinish(data);
                    super.OnFinish(data);
                } catch (Exception e) {
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                    super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                }
            }

            @Override
            public void OnStrat() {
                // OnStrat is passed to the caller before the superclass hook, the same order used
                // for the other events.
                callback.OnStrat();
                super.OnStrat();
            }
        });
    }

    /**
     * Requests one page of products in a category, PAGE_SIZE at a time, with the short field list
     * that includes featured. It passes ResProducts.products to the caller.
     */
    public static void getProductsCategory(String name, int Page, final GetterInterface<List<Product>> callback) {
        // The category name is URL-decoded first, so "summer%20sale" becomes "summer sale" and a
        // "+" becomes a space. If decoding throws, as it does on a trailing "%" in "50%", the name
        // is used as given.
        try {
            name = URLDecoder.decode(name);
        } catch (Exception e) {
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Page is sent unchanged. There is no lower bound, so 0 or a negative number reaches the
        // server as is.
        params.put("page", Page);
        params.put("fields", "id,title,short_description,price,regular_price,in_stock,images,featured");
        params.put("filter[category]", name);
        params.put("filter[limit]", PAGE_SIZE);


        new GetterAsyncWoo(null, params, RequestMethod.GET,
                "products/{PPP}").Get(3, new GetterInterface<String>() {

            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(String data) {
                try {
                    // If the text does not fit ResProducts, fromJson throws and the catch reports
                    // ERROR_PARSING_DATA. An empty body makes fromJson return null, so p.products
                    // throws a NullPointerException that lands in the same catch.
                    Gson g = new Gson();
                    ResProducts p = g.fromJson(data, ResProducts.class);

                    // The caller gets the list before the superclass hook sees the raw text.
                    callback.OnFinish(p.products);
                    super.OnFinish(data);

                } catch (Exception e) {
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                    super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                }
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();
            }
        });
    }

    /**
     * Lists products whose attribute slug_attr has the term slug_term, PAGE_SIZE per page,
     * optionally limited to one category. Unlike the category and search listings, the field list
     * leaves out featured.
     */
    public static void getProductsTerms(String category_slug, String slug_attr, String slug_term, int Page, final GetterInterface<List<Product>> callback) {
        // The two slugs are decoded separately, so a failure on one leaves only that one
        // undecoded.
        try {
            slug_term = URLDecoder.decode(slug_term);
        } catch (Exception e) {
        }

        try {
            slug_attr = URLDecoder.decode(slug_attr);
        } catch (Exception e) {
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("page", Page);
        params.put("fields", "id,title,short_description,price,regular_price,in_stock,images");

        // An empty category slug skips both the decode and the category filter, so the query
        // matches the term in every category. A null slug is not equal to "", so it enters this
        // branch: its decode throws, the exception is swallowed, and null is stored as the filter
        // value.
        if (!"".equals(category_slug)) {
            try {
                category_slug = URLDecoder.decode(category_slug);
            } catch (Exception e) {
            }
            params.put("filter[category]", category_slug);
        }
        params.put("filter[limit]", PAGE_SIZE);

        // The attribute slug forms the filter key itself: slug_attr "pa_color" and slug_term "red"
        // give filter[pa_color]=red. This entry is added last, and LinkedHashMap keeps that
        // insertion order.
        params.put("filter[" + slug_attr + "]", slug_term);


        new GetterAsyncWoo(null, params, RequestMethod.GET,
                "products").Get(3, new GetterInterface<String>() {
            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(String data) {
                try {
                    Gson g = new Gson();
                    ResProducts p = g.fromJson(data, ResProducts.class);
                    callback.OnFinish(p.products);
                    super.OnFinish(data);
                } catch (Exception e) {
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                    super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                }
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();
            }
        });
    }

    /**
     * Makes the same request and parsing as getProductsCategory. The only difference is CAT_SIZE
     * as the limit, so with the current defaults a page holds 10 products rather than 22.
     */
    public static void getProductsCategoryMain(String name, int Page, final GetterInterface<List<Product>> callback) {

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        try {
            name = URLDecoder.decode(name);
        } catch (Exception e) {
        }
        params.put("page", Page);
        params.put("fields", "id,title,short_description,price,regular_price,in_stock,images,featured");
        params.put("filter[category]", name);
        params.put("filter[limit]", CAT_SIZE);


        new GetterAsyncWoo(null, params, RequestMethod.GET,
                "products/{PPP}").Get(3, new GetterInterface<String>() {

            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(String data) {
                try {
                    Gson g = new Gson();
                    ResProducts p = g.fromJson(data, ResProducts.class);

                    callback.OnFinish(p.products);
                    super.OnFinish(data);

                } catch (Exception e) {
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                    super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                }
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();
            }
        });


    }

    /**
     * Fetches the downloadable files of customer id, asking only for download_name, download_url
     * and file. It turns the downloads array into Download objects.
     */
    public static void getDownloads(String id, final GetterInterface<List<Download>> callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The entry keyed id matches the {id} segment in the path; the second map carries the
        // query fields.
        params.put("id", id);
        LinkedHashMap<String, Object> params_get = new LinkedHashMap<>();
        params_get.put("fields", "download_name,download_url,file");

        new GetterAsyncWoo(params, params_get, RequestMethod.GET,
                "customers/{id}/downloads").
                Get(3, new GetterInterface<String>() {
                    @Override
                    public void OnError(String Data, ApiError err) {
                        callback.OnError(Data, err);
                        super.OnError(Data, err);
                    }

                    @Override
                    public void OnFinish(String data) {
                        try {

                            JSONObject jObject = new JSONObject(data);
                            // getJSONArray throws if the key is missing or is not an array, and
                            // the catch reports that as ERROR_PARSING_DATA. An empty array gives
                            // an empty list.
                            JSONArray jo_downloads = jObject.getJSONArray("downloads");
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds Download objects rather than generic maps.
                            Type listType = new TypeToken<ArrayList<Download>>() {
                            }.getType();
                            List<Download> downloads = new Gson().fromJson(jo_downloads.toString(), listType);
                            // On success this handler does not call super.OnFinish, unlike the
                            // product listings. On failure it calls super.OnError after the
                            // caller's OnError.
                            callback.OnFinish(downloads);

                        } catch (Exception e) {
                            callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                            super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                        }
                    }

                    @Override
                    public void OnStrat() {
                        callback.OnStrat();
                        super.OnStrat();
                    }
                });
    }

    /**
     * Loads the terms of product attribute id with a null query map. It turns
     * product_attribute_terms into AttrebiuteTerms objects.
     */
    public static void getAttrebuteTerms(String id, final GetterInterface<List<AttrebiuteTerms>> callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", id);

        new GetterAsyncWoo(params, null, RequestMethod.GET,
                "products/attributes/{id}/terms").Get(3,
                new GetterInterface<String>() {
                    @Override
                    public void OnError(String Data, ApiError err) {
                        callback.OnError(Data, err);
                        super.OnError(Data, err);
                    }

                    @Override
                    public void OnFinish(String data) {
                        try {
                            JSONObject jObject = new JSONObject(data);
                            JSONArray jo_terms = jObject.getJSONArray("product_attribute_terms");
                            Type listType = new TypeToken<ArrayList<AttrebiuteTerms>>() {
                            }.getType();
                            List<AttrebiuteTerms> terms = new Gson().fromJson(jo_terms.toString(), listType);
                            // As in getDownloads, the success path reports only to the caller and
                            // skips super.OnFinish.
                            callback.OnFinish(terms);


                        } catch (Exception e) {
                            callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                            super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                        }
                    }

                    @Override
                    public void OnStrat() {
                        callback.OnStrat();
                        super.OnStrat();
                    }
                });
    }

    /**
     * Runs a text search for q, PAGE_SIZE results per page, with the same field list and
     * ResProducts parsing as the category listing. Unlike the category and slug arguments of the
     * other methods, q is not URL-decoded.
     */
    public static void getProductsSearch(final String q, int Page, final GetterInterface<List<Product>> callback) {

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("fields", "id,title,short_description,price,regular_price,in_stock,images,featured");
        params.put("page", Page);
        // The limit goes in as a String built by concatenation, such as "22", while the other
        // listings put an Integer.
        params.put("filter[limit]", "" + PAGE_SIZE);
        params.put("filter[q]", q);


        new GetterAsyncWoo(null, params, RequestMethod.GET,
                "products/{AAA}").Get(3, new GetterInterface<String>() {
            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(String data) {
                try {
                    Gson g = new Gson();
                    ResProducts p = g.fromJson(data, ResProducts.class);
                    callback.OnFinish(p.products);
                    super.OnFinish(data);
                } catch (Exception e) {
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                    super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                }
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();
            }
        });
    }

    /**
     * Fetches one product by id with the full detail field list, including attributes, variations,
     * stock and product_meta. It returns the GetterAsyncWoo it started.
     */
    public static GetterAsyncWoo getOneProduct(int id, final GetterInterface<Product> callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", "" + id);

        LinkedHashMap<String, Object> params_get = new LinkedHashMap<>();
        params_get.put("fields", "id,title,permalink,type,status,description,short_description,price,regular_price,in_stock,weight,dimensions,average_rating,rating_count,images,attributes,variations,featured,product_meta,managing_stock,stock_quantity");
        // filter[meta] goes in as a Boolean true, not as the text "true".
        params_get.put("filter[meta]", true);

        GetterAsyncWoo async = new GetterAsyncWoo(params, params_get, RequestMethod.GET,
                "products/{id}");

        async.Get(3, new GetterInterface<String>() {
            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }


            @Override
            public void OnFinish(String data) {
                try {
                    Gson g = new Gson();
                    // The response wraps the product in a single-object ResProduct. If that key is
                    // absent, Gson leaves p.product null and the caller receives null.
                    ResProduct p = g.fromJson(data, ResProduct.class);

                    callback.OnFinish(p.product);
                } catch (Exception e) {
                    // Parse failures are logged through Config.Log and reported only to the
                    // caller; super.OnError is not called on this path.
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                    Config.Log("EEEEEEEEEEEEEEEEEEEE", e.toString());
                }
                // super.OnFinish runs after the try whether parsing succeeded or failed, so the
                // superclass sees every response body.
                super.OnFinish(data);
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();
            }
        });
        return async;
    }

    /**
     * Reads the payment state and status of order id and reduces them to one OrderStatusType for
     * the caller. It returns the request it started.
     */
    public static GetterAsyncWoo getStatusOrder(String id,
                                                final GetterInterface<OrderStatusType> callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        LinkedHashMap<String, Object> params_get = new LinkedHashMap<>();
        params_get.put("fields", "payment_details,paid,status");

        GetterAsyncWoo async = new GetterAsyncWoo(params, params_get, RequestMethod.GET,
                "orders/{id}");

        async.Get(3, new GetterInterface<String>() {
            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }


            @Override
            public void OnFinish(String data) {
                try {
                    JSONObject jo_order = new JSONObject(data).getJSONObject("order");
                    // The paid flag wins over the status text, so an order with paid true is
                    // reported as paid even when its status is on-hold. A missing payment_details
                    // or paid throws, and the catch reports a parsing error.
                    boolean paid = jo_order.getJSONObject("payment_details").getBoolean("paid");
                    if (paid) {
                        callback.OnFinish(OrderStatusType.paid);
                    } else {
                        String str = jo_order.getString("status");


                        // The status text is matched exactly and is case-sensitive. "on-hold" maps
                        // to the on_hold constant, and any other text, such as "draft" or
                        // "On-Hold", falls to none.
                        switch (str) {
                            case "pending":
                                callback.OnFinish(OrderStatusType.pending);
                                break;

                            case "processing":
                                callback.OnFinish(OrderStatusType.processing);
                                break;

                            case "on-hold":
                                callback.OnFinish(OrderStatusType.on_hold);
                                break;

                            case "completed":
                                callback.OnFinish(OrderStatusType.completed);
                                break;

                            case "cancelled":
                                callback.OnFinish(OrderStatusType.cancelled);
                                break;

                            case "refunded":
                                callback.OnFinish(OrderStatusType.refunded);
                                break;
                            case "failed":
                                callback.OnFinish(OrderStatusType.failed);
                                break;
                            default:
                                callback.OnFinish(OrderStatusType.none);
                                break;
                        }
                    }

                } catch (Exception e) {
                    // After a parse error the caller gets OnError, and super.OnFinish below still
                    // runs with the raw text.
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                }
                super.OnFinish(data);
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();
            }
        });
        return async;
    }


    /**
     * Loads product categories with id, name, slug, image and count, filters them, and passes the
     * remaining list to the caller.
     */
    public static void GetCategorys(final GetterInterface<List<Category>> callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("fields", "id,name,slug,image,count");
        params.put("filter[name]", "id,name,slug,image,count");
        new GetterAsyncWoo(null, params, RequestMethod.GET,
                "products/categories").
                Get(3, new GetterInterface<String>() {
                    @Override
                    public void OnError(String Data, ApiError err) {
                        callback.OnError(Data, err);
                        super.OnError(Data, err);
                    }


                    @Override
                    public void OnFinish(String data) {
                        try {
                            Gson g = new Gson();
                            ResCategories p = g.fromJson(data, ResCategories.class);
                            List<Category> L = new ArrayList<>();
                            List<String> titles = new ArrayList<>();

                            // keep only non-empty categories, skipping duplicate names
                            for (Category pp : p.product_categories) {
                                // With input A(count 3), A(count 5), B(count 0) and C(count 1),
                                // the result is A(3), C(1). The first A is kept, the second A is
                                // skipped by name, and B is dropped for its zero count. A
                                // zero-count entry does not claim its name, so a later non-empty
                                // category with that name is still kept.
                                if (pp.count > 0) {
                                    // titles is a List, so each contains call scans every kept
                                    // name, and the work grows with the square of the category
                                    // count.
                                    if (!titles.contains(pp.name)) {
                                        L.add(pp);
                                        titles.add(pp.name);
                                    }
                                }
                            }
                            callback.OnFinish(L);
                            super.OnFinish(data);
                        } catch (Exception e) {
                            callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));
                            super.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                        }
                    }

                    @Override
                    public void OnStrat() {
                        callback.OnStrat();
                        super.OnStrat();
                    }
                });
    }

    /**
     * Fetches only the billing_address of customer custtomerID, pulls out the nested customer
     * object and maps it onto Customer. Fields of Customer that are not in that JSON get no values
     * from it.
     */
    public static GetterAsyncWoo getUserCosttomer(int custtomerID, GetterInterface<Customer> callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", "" + custtomerID);
        LinkedHashMap<String, Object> params_get = new LinkedHashMap<>();
        params_get.put("fields", "billing_address");
        GetterAsyncWoo async = new GetterAsyncWoo(params, params_get, RequestMethod.GET,
                "customers/{id}");
        async.Get(3, new GetterInterface<String>() {
            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(String data) {
                try {
                    // Serializing the inner object back to text lets Gson map Customer directly,
                    // with no wrapper class. A missing customer key throws and is reported as a
                    // parsing error.
                    String customer = new JSONObject(data).getJSONObject("customer").toString();
                    Gson g = new Gson();
                    Customer p = g.fromJson(customer, Customer.class);
                    callback.OnFinish(p);

                } catch (Exception e) {
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                }
                // As in getOneProduct, super.OnFinish runs on both the success and the failure
                // path.
                super.OnFinish(data);
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();

            }
        });
        return async;
    }

    /**
     * Lists the orders of customer custtomerID whose status is on-hold, processing, completed,
     * cancelled or refunded. It groups each order's status and line items under its numeric id.
     */
    public static GetterAsyncWoo getCustommrtOrders(String custtomerID,
                                                    GetterInterface<HashMap<Integer, Pair<OrderStatusType, List<LineItem>>>> callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", custtomerID);
        LinkedHashMap<String, Object> params_get = new LinkedHashMap<>();
        params_get.put("fields", "id,line_items,status");
        // pending and failed are not in this list, so orders with those statuses are not
        // requested.
        params_get.put("filter[status]", "on-hold,processing,completed,cancelled,refunded");

        GetterAsyncWoo async = new GetterAsyncWoo(params, params_get, RequestMethod.GET,
                "customers/{id}/orders");

        async.Get(3, new GetterInterface<String>() {
            @Override
            public void OnError(String Data, ApiError err) {
                callback.OnError(Data, err);
                super.OnError(Data, err);
            }


            @Override
            public void OnFinish(String data) {
                try {
                    JSONArray ja = new JSONObject(data).getJSONArray("orders");
                    // A HashMap keyed by order id keeps no order from the response. If two entries
                    // share an id, the later one replaces the earlier.
                    HashMap<Integer, Pair<OrderStatusType, List<LineItem>>> map = new HashMap<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject order = ja.getJSONObject(i);
                        int id = order.getInt("id");
                        JSONArray lines = order.getJSONArray("line_items");

                        // The status text goes through JConfig.GetJsonString and
                        // OrderStatusType.Parse, not through the switch in getStatusOrder, so the
                        // mapping here is whatever Parse does.
                        String strStatus = JConfig.GetJsonString(order, "status");
                        OrderStatusType status = OrderStatusType.Parse(strStatus);
                        // A new TypeToken is built for each order. Each order's line_items array
                        // becomes its own list, so orders 12 and 15 give two map entries, each
                        // holding a status and its items.
                        Type listType = new TypeToken<ArrayList<LineItem>>() {
                        }.getType();
                        List<LineItem> lineitems =
                                new Gson().fromJson(lines.toString(), listType);
                        map.put(id, new Pair<>(status, lineitems));
                    }
                    // An empty orders array gives an empty map, not an error.
                    callback.OnFinish(map);

                } catch (Exception e) {
                    // The stack trace is printed before the caller hears of the failure. One bad
                    // order throws out the whole map, so the caller gets OnError and never a
                    // partial result.
                    e.printStackTrace();
                    callback.OnError(data, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, e.toString()));

                }
                // super.OnFinish runs after both outcomes, the same as in getUserCosttomer and
                // getStatusOrder.
                super.OnFinish(data);
            }

            @Override
            public void OnStrat() {
                callback.OnStrat();
                super.OnStrat();

            }
        });
        return async;
    }
}

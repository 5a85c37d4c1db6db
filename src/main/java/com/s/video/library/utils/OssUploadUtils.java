/*
 * Uploads local images to Alibaba Cloud OSS and reports each result, by list position, through the
 * abstract uploadCallback that a subclass must implement. Each upload method builds a fresh client
 * with getOss, whose credential provider fetches temporary credentials from the app's backend with
 * a synchronous POST whenever the SDK asks for them. Every file goes out as its own asynchronous
 * put, and getPutObjectRequest names each object under a date folder with a hashed random name and
 * the file's own suffix. Callbacks can arrive in any order, so the position, not the arrival
 * order, ties a URL back to its input.
 */
package com.s.video.library.utils;

import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.s.video.library.application.App;
import com.s.video.library.entity.AliAuthRes;
import com.s.video.library.entity.Result;
import com.s.video.library.network.OkHttpManager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class OssUploadUtils {

    /**
     * Accelerated endpoint shared by every client that getOss builds.
     */
    private final String END_POINT ="https://oss-accelerate.aliyuncs.com";

    private OSS getOss(){
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                OkHttpManager okHttpManager = new OkHttpManager();
                String url = Tools.getCompleteUrl("api/config/oss/get");
                Map<String, Object> params = new HashMap<>();
                Gson gson = new Gson();
                String json = gson.toJson(params);

               Result result = okHttpManager.postSync(url, json, true);
                OSSFederationToken ossFederationToken = null;
               // The token is filled only when the call succeeds with code 200 and non-empty data;
               // in every other case this returns null.
               if(result.isSuccess() && result.getCode() == 200){
                   if(!StringUtils.isEmpty(result.getData())){
                       AliAuthRes aliAuthRes = new Gson().fromJson(result.getData(), AliAuthRes.class);
                       String keyId = aliAuthRes.getAccessKeyId();
                       String keySecret = aliAuthRes.getAccessKeySecret();
                       String securityToken = aliAuthRes.getSecurityToken();
                       String expiration = aliAuthRes.getExpiration();
                       ossFederationToken = new OSSFederationToken(keyId, keySecret, securityToken, expiration);
                   }
               }
               return ossFederationToken;
            }
        };

        // Each upload made through this client gets 20-second connect and socket timeouts, at most
        // 9 concurrent requests and 2 retries.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(20*1000);
        conf.setSocketTimeout(20*1000);
        conf.setMaxConcurrentRequest(9);
        conf.setMaxErrorRetry(2);
        return new OSSClient(App.mContext, END_POINT, credentialProvider,conf);
    }



    public void uploadImgPath(List<String> filePathList){
        OSS oss = getOss();
        for (int i=0;i<filePathList.size();i++){
            String  filePath = filePathList.get(i);
            // Entries that already start with "http" count as uploaded: they go straight to
            // uploadCallback on the calling thread, possibly before earlier entries' asynchronous
            // results, keeping their own position.
            if(filePath.startsWith("http")){
                int finalI = i;
                uploadCallback(filePath, finalI);
            }else {
                int finalI1 = i;
                oss.asyncPutObject(getPutObjectRequest(filePath),
                        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The reported URL is a fixed host plus the object key that
                        // getPutObjectRequest generated.
                        String imgUrl = "http://image.app.example/" + request.getObjectKey();
                        uploadCallback(imgUrl, finalI1);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // A failed put reports a null URL for its position, so a subclass can tell
                        // which entry failed.
                        uploadCallback(null, finalI1);
                    }
                });
            }
        }
    }



    public void uploadImgUri(List<Uri> fileUiList) {
        OSS oss = getOss();
        for (int i = 0; i < fileUiList.size(); i++) {
            int finalI = i;
            // Same flow as uploadImgPath without the "http" shortcut; each Uri is first resolved
            // to a file path.
            oss.asyncPutObject(getPutObjectRequest(fileUiList.get(i)),
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            String imgUrl = "http://image.app.example/" + request.getObjectKey();
                            uploadCallback(imgUrl, finalI);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            uploadCallback(null, finalI);
                        }
                    });
        }
    }

    /**
     * Same flow as uploadImgUri with files taken directly; an empty list produces no callback at
     * all.
     */
    public void uploadImgFile(List<File> fileList){
        OSS oss = getOss();
        for (int i = 0; i <fileList.size() ; i++) {
            int finalI = i;
            oss.asyncPutObject(getPutObjectRequest(fileList.get(i)),
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            String imgUrl = "http://image.app.example/" + request.getObjectKey();
                            uploadCallback(imgUrl, finalI);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            uploadCallback(null, finalI);
                        }
                    });
        }
    }

    public abstract void uploadCallback(String imgUrl,int position);

    public PutObjectRequest getPutObjectRequest(String filePath){
        return getPutObjectRequest(new File(filePath));
    }

    public PutObjectRequest getPutObjectRequest(Uri fileUri){
        // The File is built from whatever path Tools.getPathForUri returns, then handled like any
        // other file.
        String path = Tools.getPathForUri(fileUri);
        return getPutObjectRequest(new File(path));
    }

    /**
     * Builds the key as a fixed prefix, the yyyyMMdd folder, "Android" and the MD5 of a random
     * UUID plus the suffix, all in one fixed bucket, so two uploads of the same file get different
     * keys. The suffix runs from the last dot, so /sdcard/a/pic.jpg gives ".jpg"; the path is
     * expected to contain a dot.
     */
    public PutObjectRequest getPutObjectRequest(File file){
        //获取文件的绝对路径
        String absolutePath = file.getAbsolutePath();
        //文件夹名称
        String folderName = getFolderDate();
        //随机名称
        String fileName = UUID.randomUUID().toString();
        //获取文件的后缀
        String fileSuffix = absolutePath.substring(absolutePath.lastIndexOf("."));
        //文件路径
        String objectPath = "bloomer/"+folderName+"/Android/"+ Tools.md5(fileName)+fileSuffix;
        return new PutObjectRequest("adtiming",objectPath,absolutePath);
    }

    private String getFolderDate() {
        Calendar c = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Pads month and day to two digits: month 3 becomes "03" and day 11 stays "11", so folder
        // names sort by date as plain strings.
        sb.append(year).append(month >= 10 ? month : "0" + month).append(day >= 10 ? day : "0" + day);
        return sb.toString();
    }
}

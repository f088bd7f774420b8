/*
 * Runs a caller's asynchronousOperate on one background thread and hands its result to
 * handleResultBack through a Handler. startWorking gives each job a rising number (its what),
 * records tag to number in whatMap, and queues the job; the worker then sends a Message carrying a
 * DbParam back to M_HANDLER. removeMsg with a tag drops that job's pending message and marks its
 * number cancelled, so a result that arrives later is skipped. With a null tag it clears every
 * message, shuts down the executor and discards the map; the next startWorking rebuilds both.
 */
package com.prilanor.android.app.fanxue.database;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description 把查询了数据库的操作放在子线程中执行，然后返回给调用者的流程
 * */
public class DataBaseWorker {
    /* 单线程池 */
    private static ExecutorService FIX_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /* 异步消息的一些唯一值 */
    private static int WHAT = 0;
    /**
     * Holds the number of each tag's latest startWorking call. A second call with the same tag
     * overwrites the earlier number, so removeMsg then reaches only the newer job.
     */
    private static HashMap<String,Integer> whatMap = new HashMap<String, Integer>();
    /* 被removeMsg取消、结果不再回调的消息 */
    private static HashSet<Integer> cancelledWhats = new HashSet<Integer>();

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so handleResultBack runs on that thread.
     */
    private static final Handler M_HANDLER = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DbParam mDbParam = (DbParam)msg.obj;
            // remove both tests and clears the cancel mark, so each cancelled number suppresses
            // exactly one delivery. A null callback means nothing is delivered.
            if(mDbParam.mDataBaseCallBack != null && !cancelledWhats.remove(msg.what)){
                mDbParam.mDataBaseCallBack.handleResultBack(mDbParam.t);
                // whatMap is null after removeMsg(null) until the next startWorking creates it
                // again.
                if(whatMap != null){
                    whatMap.remove(mDbParam.tag);
                }
            }
        }
    };

    /**
     * @description 根据tag就可以移除某个消息，tag为null时移除全部消息并关闭线程池
     * */
    public static final void removeMsg(String tag){
        if(tag != null) {
            if(M_HANDLER != null && whatMap != null && whatMap.containsKey(tag)){
                M_HANDLER.removeMessages(whatMap.get(tag));
                // A task still running posts its result later; that result is dropped on arrival.
                cancelledWhats.add(whatMap.get(tag));
            }
        }else {
            if(M_HANDLER != null){
                M_HANDLER.removeCallbacksAndMessages(null);
            }
            if(FIX_EXECUTOR_SERVICE != null && !FIX_EXECUTOR_SERVICE.isShutdown()){
                // shutdown still runs tasks already queued, but rejects any new ones. The next
                // startWorking makes a new executor.
                FIX_EXECUTOR_SERVICE.shutdown();
            }
            if(whatMap != null){
                whatMap.clear();
                whatMap = null;
            }
        }
    }

    public interface DataBaseCallBack<T>{
        /** @description 异步操作 */
        T asynchronousOperate();
        /** @description 回调主线程中被执行 */
        void handleResultBack(T t);
    }

    /**
     * @description 把数据结果的参数传递到handler里面调用
     * */
    private static final class DbParam<T>{
        public T t;
        public DataBaseCallBack<T> mDataBaseCallBack;
        public String tag ;
        public DbParam(T t, DataBaseCallBack<T> db,String tag) {
            this.t = t;
            mDataBaseCallBack = db;
            this.tag = tag;
        }
    }

    /**
     * @description 在子线程中查询
     * */
    public static final<T> void startWorking(final DataBaseCallBack<T> mDataBaseCallBack,final String tag){
        if(mDataBaseCallBack != null){
            // The pre-increment gives the first job 1, and the numbers only grow within the
            // process, so Handler whats from different jobs do not collide.
            final int what = ++WHAT;
            if(whatMap == null){
                whatMap = new HashMap<String, Integer>();
            }
            if(FIX_EXECUTOR_SERVICE.isShutdown()){
                FIX_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
            }
            whatMap.put(tag,what);
            FIX_EXECUTOR_SERVICE.execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on the executor thread, and the result may be null. Only the Message
                    // and its DbParam cross back to the Handler's thread.
                    T t = mDataBaseCallBack.asynchronousOperate();
                    Message message = M_HANDLER.obtainMessage();
                    message.what = what;
                    message.obj = new DbParam<T>(t,mDataBaseCallBack,tag);
                    M_HANDLER.sendMessage(message);
                }
            });
        }
    }

}

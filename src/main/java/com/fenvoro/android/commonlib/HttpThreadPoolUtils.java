package com.fenvoro.android.commonlib;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Example with 4 cores: 5 core threads run first, then up to 20 tasks queue, then the pool grows
 * to 9 threads; beyond that execute throws RejectedExecutionException.
 */
public class HttpThreadPoolUtils {

    // current CPU core nums
    static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    
    // the thread nums that contains in the ThreadPoolExecutor
    static int CORE_POOL_SIZE = CPU_COUNT + 1;
    
    // the thread count ThreadPoolExecutor can generate
    // MAX_POOL_SIZE generates thread when the thread pending queue is full
    // MAX_POOL_SIZE > CORE_POOL_SIZE
    private static int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    
    // exceed thread's valid time, if current thread is larger than corePoolSize, the exceed thread will be cleared after this interval
    private static int EXTRA_THREAD_IDLE_STATE_KEEP_ALIVE_TIME = 5000;
    
    // thread pending queue 
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(20);
    
    // thread factory, can be used to setup thread's name
    private static ThreadFactory threadFactory = new ThreadFactory() {
        
        private final AtomicInteger integer = new AtomicInteger(1);
        
        @Override
        public Thread newThread(Runnable runnable) {
            // Thread names count up from 1 across the whole process.
            return new Thread(runnable, "httpThreadPool thread:" + integer.getAndIncrement());
        }
    };
    
    /**
     * The keep-alive value is read in seconds.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            EXTRA_THREAD_IDLE_STATE_KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, threadFactory);
    
    private HttpThreadPoolUtils() {
    }
    
    public static void executeSendMessage(String sendMsg, IHttpOpResult callback) {
        SendMessageRunnable sendMsgRunnable = new SendMessageRunnable(sendMsg, callback);
        // host[:port] of the server; unset keeps the built-in address.
        sendMsgRunnable.setIp(System.getProperty("stove.server"));
        // Returns at once; the work runs on a pool thread.
        threadPool.execute(sendMsgRunnable);
    }
}

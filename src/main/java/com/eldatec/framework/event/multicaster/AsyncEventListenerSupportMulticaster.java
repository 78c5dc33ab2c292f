/*
 * Splits Spring application listeners between two delegate multicasters. A listener whose class
 * carries AsyncListener goes to a delegate that runs it through a task executor; every other
 * listener goes to a delegate that runs on the publishing thread. afterPropertiesSet must run
 * before any listener is added or event published, because it creates whichever delegate is still
 * null and, when none is supplied, builds the executor. Each published event goes to the sync
 * delegate first, then to the async one. destroy shuts down only an executor built here.
 */
package com.eldatec.framework.event.multicaster;

import com.eldatec.framework.event.AsyncListener;

import java.lang.annotation.Annotation;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.core.ResolvableType;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Event multicaster that dispatches to asynchronous or synchronous listeners.
 * <P>
 * Listeners annotated with {@link AsyncListener} are invoked through a task executor.
 */
public class AsyncEventListenerSupportMulticaster
    implements ApplicationEventMulticaster, InitializingBean, DisposableBean {

  private Logger logger = LoggerFactory.getLogger(AsyncEventListenerSupportMulticaster.class);

  /**
   * Holds the AsyncListener-annotated listeners; afterPropertiesSet gives it the task executor
   * when it creates this delegate itself.
   */
  private ApplicationEventMulticaster asyncEventMulticaster;

  private ApplicationEventMulticaster syncEventMulticaster;

  /**
   * The pool settings and rejection handler are read only when afterPropertiesSet builds its own
   * executor, so changing them afterwards has no effect.
   */
  private int keepAliveSeconds = 60;

  private int maxPoolSize = 100;

  private int queueCapacity = 1000;

  private RejectedExecutionHandler rejectedExecutionHandle;

  private Executor taskExecutor;

  /** Set when afterPropertiesSet built the executor, so destroy shuts it down. */
  private boolean ownTaskExecutor;

  public AsyncEventListenerSupportMulticaster() {}

  @Override
  public void addApplicationListener(ApplicationListener listener) {
    logger.trace("addApplicationListener");
    // Looks only at annotations visible on the listener's runtime class, so the class that is
    // registered decides which delegate it joins.
    Annotation listenerAnnotation = listener.getClass().getAnnotation(AsyncListener.class);
    if (listenerAnnotation != null) {
      this.asyncEventMulticaster.addApplicationListener(listener);
      logger.info("add asyncEventMulticaster {}:", listener.getClass().getName());
    } else {
      this.syncEventMulticaster.addApplicationListener(listener);
      logger.info("add syncEventMulticaster {}:", listener.getClass().getName());
    }
  }

  @Override
  public void addApplicationListenerBean(String listenerBeanName) {}

  @Override
  public void removeApplicationListener(ApplicationListener listener) {
    // Removal is sent to both delegates, so the caller need not know which one holds the listener.
    this.asyncEventMulticaster.removeApplicationListener(listener);
    this.syncEventMulticaster.removeApplicationListener(listener);
  }

  @Override
  public void removeApplicationListenerBean(String listenerBeanName) {}

  @Override
  public void removeAllListeners() {
    this.syncEventMulticaster.removeAllListeners();
    this.asyncEventMulticaster.removeAllListeners();
  }

  @Override
  public void multicastEvent(ApplicationEvent event) {
    // The sync listeners are invoked before the event reaches the async delegate; if the sync
    // delegate throws, the async delegate is never called for this event.
    this.syncEventMulticaster.multicastEvent(event);
    this.asyncEventMulticaster.multicastEvent(event);
  }

  @Override
  public void multicastEvent(ApplicationEvent event, ResolvableType eventType) {
    // Same order as the single-argument form, with the event type passed through unchanged.
    this.syncEventMulticaster.multicastEvent(event, eventType);
    this.asyncEventMulticaster.multicastEvent(event, eventType);
  }

  public void setAsyncEventMulticaster(ApplicationEventMulticaster asyncEventMulticaster) {
    this.asyncEventMulticaster = asyncEventMulticaster;
  }

  public void setSyncEventMulticaster(ApplicationEventMulticaster syncEventMulticaster) {
    this.syncEventMulticaster = syncEventMulticaster;
  }

  public int getKeepAliveSeconds() {
    return keepAliveSeconds;
  }

  public void setKeepAliveSeconds(int keepAliveSeconds) {
    this.keepAliveSeconds = keepAliveSeconds;
  }

  public int getMaxPoolSize() {
    return maxPoolSize;
  }

  public void setMaxPoolSize(int maxPoolSize) {
    this.maxPoolSize = maxPoolSize;
  }

  public int getQueueCapacity() {
    return queueCapacity;
  }

  public void setQueueCapacity(int queueCapacity) {
    this.queueCapacity = queueCapacity;
  }

  public RejectedExecutionHandler getRejectedExecutionHandle() {
    return rejectedExecutionHandle;
  }

  public void setRejectedExecutionHandle(RejectedExecutionHandler rejectedExecutionHandle) {
    this.rejectedExecutionHandle = rejectedExecutionHandle;
  }

  public Executor getTaskExecutor() {
    return taskExecutor;
  }

  public void setTaskExecutor(Executor taskExecutor) {
    this.taskExecutor = taskExecutor;
  }

  public ApplicationEventMulticaster getSyncEventMulticaster() {
    return syncEventMulticaster;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    if (this.syncEventMulticaster == null) {
      this.syncEventMulticaster = new SimpleApplicationEventMulticaster();
    }

    // A supplied async delegate is used as given, and taskExecutor is then not attached to it.
    if (this.asyncEventMulticaster == null) {
      this.asyncEventMulticaster = new SimpleApplicationEventMulticaster();
      if (taskExecutor == null) {
        taskExecutor = new ThreadPoolTaskExecutor();
        ownTaskExecutor = true;
        ((ThreadPoolTaskExecutor) taskExecutor).setKeepAliveSeconds(this.keepAliveSeconds);
        // Threads are added up to maxPoolSize before tasks queue, and idle ones end after
        // keepAliveSeconds.
        ((ThreadPoolTaskExecutor) taskExecutor).setCorePoolSize(this.maxPoolSize);
        ((ThreadPoolTaskExecutor) taskExecutor).setAllowCoreThreadTimeOut(true);
        ((ThreadPoolTaskExecutor) taskExecutor).setMaxPoolSize(this.maxPoolSize);
        ((ThreadPoolTaskExecutor) taskExecutor).setQueueCapacity(queueCapacity);
        // Without a handler the pool keeps its default rejection policy; with the defaults, up to
        // 100 threads and 1000 queued tasks, the 1101st concurrent task is rejected.
        if (this.rejectedExecutionHandle != null) {
          ((ThreadPoolTaskExecutor) taskExecutor)
              .setRejectedExecutionHandler(this.rejectedExecutionHandle);
        }

        ((ThreadPoolTaskExecutor) taskExecutor).initialize();
      }
      // The cast holds because this branch has just created the delegate as a
      // SimpleApplicationEventMulticaster; once it has an executor, it hands each listener call to
      // that executor.
      SimpleApplicationEventMulticaster multicaster =
          (SimpleApplicationEventMulticaster) this.asyncEventMulticaster;
      multicaster.setTaskExecutor(taskExecutor);
    }
    logger.info("Multicaster TaskExecutor : {} ", this.taskExecutor);
  }

  /**
   * Shuts down the executor built in afterPropertiesSet. A supplied one is left to its owner.
   */
  @Override
  public void destroy() {
    if (ownTaskExecutor) {
      ((ThreadPoolTaskExecutor) taskExecutor).shutdown();
    }
  }

}

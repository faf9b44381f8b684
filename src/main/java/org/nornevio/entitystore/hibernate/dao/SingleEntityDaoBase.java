package org.nornevio.entitystore.hibernate.dao;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * This class is used for providing Database operations (mainly all entity
 * specific CRUD operations) like querying, updating, inserting etc , for a
 * specified entity. this class mostly contains primitive DB operations for
 * entity.
 */
@SuppressWarnings("unchecked")
public abstract class SingleEntityDaoBase {

  /**
   * session provider registered by injector
   */
  private Provider<Session> sessionProvider;

  /**
   * Each operation takes its own session from this provider and closes it before returning, so no
   * session is shared between calls.
   */
  public SingleEntityDaoBase(Provider<Session> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  /**
   * returns a session from the session provider
   * 
   * @return session
   */
  public Session getPojoSession() {
    return sessionProvider.get();
  }

  /**
   * <p>
   * This metod is used for getting a unique result in form of pojo using
   * following hibernate APIs so be careful while calling this method .
   * </p>
   * 
   * <code><pre>
   *  createQuery().uniqueResult() ; 
   * </pre></code>
   * 
   * @param query
   * @return unique result of the query
   */
  public <T> T getUniqueResult(String query) {
    Session session = getPojoSession();
    // This check runs before the try, so a null or disconnected session fails with
    // IllegalArgumentException rather than EntityStoreException, and nothing is closed.
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Query q = session.createQuery(query);
      // Returns null when no row matches; more than one row raises an exception, which is rethrown
      // below as EntityStoreException.
      return (T) q.uniqueResult();
    } catch (Exception e) {
      // Any failure inside the try reaches callers as EntityStoreException, with the original
      // exception as its cause.
      throw new EntityStoreException(e);
    } finally {
      // Runs on success and on failure, so entities returned by this method are already detached
      // from their session.
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * This method will return a list of pojos from given query enclosed in a
   * transaction.
   * 
   * @param query
   * @return list of results
   */
  public <T> ArrayList<T> getResultList(String query) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      Query q = session.createQuery(query);
      // The cast expects q.list() to return an ArrayList; any other List type fails here and is
      // rethrown as EntityStoreException.
      ArrayList<T> t = (ArrayList<T>) q.list();
      transaction.commit();
      return t;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * This method will return a list of pojos from given query with specified
   * maximum size enclosed in a transaction.
   * 
   * @param query
   * @param pageSize
   * @return list of results
   */
  public <T> ArrayList<T> getResultList(String query, int pageSize) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      Query q = session.createQuery(query);
      // No first-result offset is set, so this always returns the leading rows; with pageSize 20,
      // at most rows 1 to 20.
      q.setMaxResults(pageSize);
      ArrayList<T> t = (ArrayList<T>) q.list();
      transaction.commit();
      return t;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * <p>
   * This metod is used for deleting the pojo of given class which has given id
   * from database using hibernate APIs.
   * </p>
   * 
   * @param pojo
   * @param id
   * @return true on success
   */
  public <T extends Number> boolean deletePojoById(Class<?> pojo, T id) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      // load may return an uninitialized proxy, so a missing id can surface only at delete and
      // then comes back as EntityStoreException.
      Object result = session.load(pojo, id);
      session.delete(result);
      transaction.commit();
      // Failure always throws, so this method never returns false.
      return true;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * <p>
   * This method is used to update a pojo which already exists in database.
   * </p>
   * 
   * @param t
   * @return true on success
   */
  public <M> boolean updatePojo(M t) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      session.update(t);
      transaction.commit();
      return true;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * This method is used to merge a previously persisted pojo into the
   * database.
   * 
   * @param t
   *          the pojo to be merged
   * @return the merged copy of pojo provided
   * 
   * @see Session#merge(Object)
   */
  public <M> M mergePojo(M t) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      // merge copies state onto a managed instance and leaves the argument as it was; callers must
      // use the returned object.
      M pojo = (M) session.merge(t);
      transaction.commit();
      return pojo;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * This method is used for saving POJOs in database.
   * 
   * @param t
   *          POJO class containing values to be stored.
   * @return returns id of saved pojo class.
   */
  public <M, T extends Number> T savePojo(M t) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      // Because of erasure this cast is unchecked, so an identifier that is not of type T fails
      // where the caller uses the result, outside this try.
      T savedId = (T) session.save(t);
      transaction.commit();
      return savedId;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * <p>
   * This metod is used for executing given query using hibernate APIs so be
   * careful while calling this method .
   * </p>
   * 
   * <code><pre>
   * createQuery().executeUpdate() ; 
   * </pre></code>
   * 
   * @param query
   * @return true on success
   */
  public boolean transactQuery(String query) {
    // There is no session check here, so a null session fails on beginTransaction and is rethrown
    // as EntityStoreException.
    Session session = getPojoSession();
    try {
      Transaction transaction = session.beginTransaction();
      Query q = session.createQuery(query);
      // The affected-row count is discarded, so true is returned even when no row changed.
      q.executeUpdate();
      transaction.commit();
      return true;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * This method will return the rows of given native SQL query enclosed in a
   * transaction.
   * 
   * @param query
   * @return list of rows
   */
  public List<Object[]> getResultListBySql(String query) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      // A native query that selects a single column yields plain values rather than Object[] rows.
      Query q = session.createSQLQuery(query);
      List<Object[]> t = q.list();
      transaction.commit();
      return t;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * This method escapes the query parameter provided to it, this way any thing
   * that can be harmful to queries in database is made itself harmless.
   * 
   * @param parameter
   *          unescaped parameter
   * @return escaped parameter
   */
  public String escapeQueryParameter(String parameter) {
    // Backslashes and single quotes are doubled, for example it's becomes it''s; a null parameter
    // returns null.
    return parameter == null ? null : StringEscapeUtils.escapeSql(parameter.replace("\\", "\\\\"));
  }

  /**
   * <p>
   * This metod is used for getting a unique result of a native SQL query using
   * following hibernate APIs so be careful while calling this method .
   * </p>
   * 
   * <code><pre>
   *  createSQLQuery().uniqueResult() ; 
   * </pre></code>
   * 
   * @param query
   * @return unique result of the query
   */
  public <T> T getUniqueResultBySql(String query) {
    Session session = getPojoSession();
    checkArgument(session != null && session.isConnected(), " Session seems to be null ");
    try {
      Transaction transaction = session.beginTransaction();
      Query q = session.createSQLQuery(query);
      T result = (T) q.uniqueResult();
      transaction.commit();
      return result;
    } catch (Exception e) {
      throw new EntityStoreException(e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

}

/*
 * Declares the app's dependency-injection component tree as nested Dagger classes. SingletonC is
 * the root, and each builder module installed in a component adds one child subcomponent. That
 * gives SingletonC → ActivityRetainedC → ActivityC → FragmentC → ViewWithFragmentC, plus
 * ViewModelC under ActivityRetainedC, ViewC under ActivityC and ServiceC under SingletonC. Each
 * parent exposes its children's builders through entry-point interfaces, which Hilt's component
 * managers call to create a child when the matching Android object needs one. Bindings flow
 * downward only: a child sees everything its ancestors bind, never the reverse.
 */
package pw.otk.lk2;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import pw.otk.lk2.di.NetworkModule;
import pw.otk.lk2.feature.auth.WrongRoleViewModel_HiltModules;
import pw.otk.lk2.feature.cars.EntryRequestsListViewModel_HiltModules;
import pw.otk.lk2.feature.cars.PermanentVehiclesListViewModel_HiltModules;
import pw.otk.lk2.feature.cars.details.CarDetailsViewModel_HiltModules;
import pw.otk.lk2.feature.cars.form.CarRequestFormViewModel_HiltModules;
import pw.otk.lk2.feature.cars.vehicleform.VehicleFormViewModel_HiltModules;
import pw.otk.lk2.feature.docs.DocumentDetailViewModel_HiltModules;
import pw.otk.lk2.feature.home.HomeViewModel_HiltModules;
import pw.otk.lk2.feature.home.sheets.TenantSwitcherViewModel_HiltModules;
import pw.otk.lk2.feature.keys.KeysViewModel_HiltModules;
import pw.otk.lk2.feature.login.LoginViewModel_HiltModules;
import pw.otk.lk2.feature.main.MainViewModel_HiltModules;
import pw.otk.lk2.feature.passrequest.PassRequestDetailViewModel_HiltModules;
import pw.otk.lk2.feature.passrequest.PassRequestFormViewModel_HiltModules;
import pw.otk.lk2.feature.passrequest.PassRequestsListViewModel_HiltModules;
import pw.otk.lk2.feature.passrequest.PassTransferViewModel_HiltModules;
import pw.otk.lk2.feature.profile.ProfileCompleteViewModel_HiltModules;
import pw.otk.lk2.feature.root.RootViewModel_HiltModules;
import pw.otk.lk2.feature.settings.SettingsViewModel_HiltModules;
import pw.otk.lk2.feature.staff.StaffFormViewModel_HiltModules;
import pw.otk.lk2.feature.staff.StaffListViewModel_HiltModules;
import pw.otk.lk2.feature.tenant.TenantSelectViewModel_HiltModules;
import pw.otk.lk2.feature.visitor.VisitorRequestFormViewModel_HiltModules;
import pw.otk.lk2.feature.visitor.VisitorRequestsListViewModel_HiltModules;
import pw.otk.lk2.feature.work.WorkRequestDetailViewModel_HiltModules;
import pw.otk.lk2.feature.work.WorkRequestFormViewModel_HiltModules;
import pw.otk.lk2.feature.work.WorkRequestsListViewModel_HiltModules;
import pw.otk.lk2.notifications.OtkMessagingService_GeneratedInjector;

public final class App_HiltComponents {
  /**
   * The outer class is only a namespace for the nested components and modules, and the private
   * constructor keeps it from being instantiated.
   */
  private App_HiltComponents() {
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Dagger implements this Builder, and ViewWithFragmentCBuilderModule binds it to Hilt's
     * generic ViewWithFragmentComponentBuilder so library code can ask for the builder without
     * naming this class.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installing ViewWithFragmentCBuilderModule makes ViewWithFragmentC a child of this component.
   * The ViewWithFragmentComponentBuilderEntryPoint interface then hands that builder to
   * ViewComponentManager, and DefaultViewModelFactories.FragmentEntryPoint lets Hilt read the
   * fragment's default ViewModel factory from here.
   */
  @Subcomponent(
      modules = {
          App_HiltComponents.ViewWithFragmentCBuilderModule.class
      }
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf component for views attached directly to an activity, created from ActivityC through
   * ViewCBuilderModule; it installs no modules, so it only reuses bindings from ActivityC and its
   * ancestors.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each ViewModel's BindsModule is installed here, while its KeyModule sits in ActivityRetainedC,
   * and the two lists name the same ViewModels. HiltWrapper_HiltViewModelFactory_ViewModelModule
   * and the ViewModelFactoriesEntryPoint interface are how HiltViewModelFactory reads the bound
   * ViewModels out of this component.
   */
  @Subcomponent(
      modules = {
          CarDetailsViewModel_HiltModules.BindsModule.class,
          CarRequestFormViewModel_HiltModules.BindsModule.class,
          DocumentDetailViewModel_HiltModules.BindsModule.class,
          EntryRequestsListViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          KeysViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          PassRequestDetailViewModel_HiltModules.BindsModule.class,
          PassRequestFormViewModel_HiltModules.BindsModule.class,
          PassRequestsListViewModel_HiltModules.BindsModule.class,
          PassTransferViewModel_HiltModules.BindsModule.class,
          PermanentVehiclesListViewModel_HiltModules.BindsModule.class,
          ProfileCompleteViewModel_HiltModules.BindsModule.class,
          RootViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StaffFormViewModel_HiltModules.BindsModule.class,
          StaffListViewModel_HiltModules.BindsModule.class,
          TenantSelectViewModel_HiltModules.BindsModule.class,
          TenantSwitcherViewModel_HiltModules.BindsModule.class,
          VehicleFormViewModel_HiltModules.BindsModule.class,
          VisitorRequestFormViewModel_HiltModules.BindsModule.class,
          VisitorRequestsListViewModel_HiltModules.BindsModule.class,
          WorkRequestDetailViewModel_HiltModules.BindsModule.class,
          WorkRequestFormViewModel_HiltModules.BindsModule.class,
          WorkRequestsListViewModel_HiltModules.BindsModule.class,
          WrongRoleViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // ViewModelCBuilderModule, installed in ActivityRetainedC, binds this Builder, so each
    // ViewModelC is built under the retained component rather than under an activity instance.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC and, through the two builder modules it installs, parent of
   * FragmentC and ViewC. The builder entry-point interfaces let FragmentComponentManager and
   * ViewComponentManager fetch those builders, and MainActivity_GeneratedInjector gives this
   * component the method that injects MainActivity's fields.
   */
  @Subcomponent(
      modules = {
          App_HiltComponents.FragmentCBuilderModule.class,
          App_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Parent of ActivityC and ViewModelC through the two builder modules, so both see the
   * retained-level bindings installed here. It holds the KeyModule of every ViewModel whose
   * BindsModule is listed in ViewModelC; adding a ViewModel to one list without the other leaves
   * the two out of step.
   */
  @Subcomponent(
      modules = {
          App_HiltComponents.ActivityCBuilderModule.class,
          App_HiltComponents.ViewModelCBuilderModule.class,
          CarDetailsViewModel_HiltModules.KeyModule.class,
          CarRequestFormViewModel_HiltModules.KeyModule.class,
          DocumentDetailViewModel_HiltModules.KeyModule.class,
          EntryRequestsListViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          KeysViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          PassRequestDetailViewModel_HiltModules.KeyModule.class,
          PassRequestFormViewModel_HiltModules.KeyModule.class,
          PassRequestsListViewModel_HiltModules.KeyModule.class,
          PassTransferViewModel_HiltModules.KeyModule.class,
          PermanentVehiclesListViewModel_HiltModules.KeyModule.class,
          ProfileCompleteViewModel_HiltModules.KeyModule.class,
          RootViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StaffFormViewModel_HiltModules.KeyModule.class,
          StaffListViewModel_HiltModules.KeyModule.class,
          TenantSelectViewModel_HiltModules.KeyModule.class,
          TenantSwitcherViewModel_HiltModules.KeyModule.class,
          VehicleFormViewModel_HiltModules.KeyModule.class,
          VisitorRequestFormViewModel_HiltModules.KeyModule.class,
          VisitorRequestsListViewModel_HiltModules.KeyModule.class,
          WorkRequestDetailViewModel_HiltModules.KeyModule.class,
          WorkRequestFormViewModel_HiltModules.KeyModule.class,
          WorkRequestsListViewModel_HiltModules.KeyModule.class,
          WrongRoleViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // ActivityRetainedCBuilderModule, which SingletonC installs, binds this Builder; the builder
    // entry point on SingletonC is how Hilt starts each instance of this component.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC through ServiceCBuilderModule. Implementing
   * OtkMessagingService_GeneratedInjector gives it the method that injects that service's fields,
   * using singleton bindings only, since it installs no modules of its own.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent, OtkMessagingService_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Singleton
  @Component(
      modules = {
          App_HiltComponents.ActivityRetainedCBuilderModule.class,
          App_HiltComponents.ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class
      }
  )
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, App_GeneratedInjector {
  }

  @dagger.Module(subcomponents = App_HiltComponents.ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(App_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(subcomponents = App_HiltComponents.FragmentC.class)
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(App_HiltComponents.FragmentC.Builder builder);
  }

  @dagger.Module(subcomponents = App_HiltComponents.ViewC.class)
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(App_HiltComponents.ViewC.Builder builder);
  }

  @dagger.Module(subcomponents = App_HiltComponents.ViewModelC.class)
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(App_HiltComponents.ViewModelC.Builder builder);
  }

  @dagger.Module(subcomponents = App_HiltComponents.ActivityC.class)
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(App_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Installed only in SingletonC, so each ActivityRetainedC is a direct child of the root.
   */
  @dagger.Module(subcomponents = App_HiltComponents.ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        App_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, so services skip the activity levels and see only singleton bindings.
   */
  @dagger.Module(subcomponents = App_HiltComponents.ServiceC.class)
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(App_HiltComponents.ServiceC.Builder builder);
  }
}
